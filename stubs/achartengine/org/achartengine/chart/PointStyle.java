// Stand-in for AChartEngine (org.achartengine), the charting SDK the report screens use: only the
// members the app calls.
package org.achartengine.chart;

/**
 * How the points of a line series are marked.
 */
public enum PointStyle {
    CIRCLE
}
