// Stand-in for AChartEngine (org.achartengine), the charting SDK the report screens use: only the
// members the app calls.
package org.achartengine.renderer;

/**
 * The line a series is drawn with.
 */
public class BasicStroke {
    public static final BasicStroke SOLID = new BasicStroke();
}
