// Stand-in for AChartEngine (org.achartengine), the charting SDK the report screens use: only the
// members the app calls.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Builds the view of a chart from its data and its renderer. The view keeps both, so changes made
 * to them later show on the next repaint.
 */
public class ChartFactory {

    public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
                                                XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        return new GraphicalView(context, GraphicalView.KIND_BAR, dataset, null, renderer, type);
    }

    public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
                                                 XYMultipleSeriesRenderer renderer) {
        return new GraphicalView(context, GraphicalView.KIND_LINE, dataset, null, renderer, null);
    }

    public static GraphicalView getPieChartView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
        return new GraphicalView(context, GraphicalView.KIND_PIE, null, dataset, renderer, null);
    }
}
