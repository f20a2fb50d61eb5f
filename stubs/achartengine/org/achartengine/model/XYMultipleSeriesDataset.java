// Stand-in for AChartEngine (org.achartengine), the charting SDK the report screens use: only the
// members the app calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The series of an XY chart; series i is drawn with renderer i.
 */
public class XYMultipleSeriesDataset {
    private final List<XYSeries> series = new ArrayList<>();

    public synchronized void addSeries(XYSeries s) {
        series.add(s);
    }

    public synchronized XYSeries getSeriesAt(int index) {
        return series.get(index);
    }

    public synchronized int getSeriesCount() {
        return series.size();
    }

    public synchronized void clear() {
        series.clear();
    }
}
