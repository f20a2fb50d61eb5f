// Stand-in for AChartEngine (org.achartengine), the charting SDK the report screens use: only the
// members the app calls. Bar charts are drawn by GraphicalView.
package org.achartengine.chart;

public class BarChart {
    /**
     * STACKED draws every series at full bar width at its own x; DEFAULT places the series of one
     * x side by side.
     */
    public enum Type {
        DEFAULT, STACKED
    }
}
