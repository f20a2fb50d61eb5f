// Stand-in for AChartEngine (org.achartengine), the charting SDK the report screens use: only the
// members the app calls.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * What a chart looks like as a whole, and the renderer of each of its series (or pie slices).
 */
public class DefaultRenderer {
    private final List<SimpleSeriesRenderer> renderers = new ArrayList<>();
    private boolean showLabels = true;
    private boolean applyBackgroundColor = false;
    private boolean showGrid = false;
    /**
     * This stub stores showLegend, fitLegend, legendHeight and legendTextSize but never reads them
     * in its view, which draws no legend; AChartEngine lays out and draws the legend from these
     * values.
     */
    private boolean showLegend = true;
    private boolean showAxes = true;
    private boolean displayValues = false;
    /**
     * This stub's view never reads panEnabled, zoomButtonsVisible, clickEnabled,
     * externalZoomEnabled or inScroll, so setting them changes nothing; in AChartEngine they
     * decide how the view handles touches and zooming.
     */
    private boolean panEnabled = true;
    private boolean zoomButtonsVisible = false;
    private boolean clickEnabled = false;
    private boolean externalZoomEnabled = false;
    private boolean inScroll = false;
    private boolean fitLegend = false;
    private int labelsColor = Color.LTGRAY;
    private int legendHeight = 0;
    private float startAngle = 0;
    /**
     * This stub draws no axis titles, so this size has no effect here.
     */
    private float axisTitleTextSize = 12;
    private float legendTextSize = 12;
    private float labelsTextSize = 10;
    private int[] margins = new int[]{20, 30, 10, 20};

    public synchronized void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public synchronized SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public synchronized int getSeriesRendererCount() {
        return renderers.size();
    }

    public synchronized void removeAllRenderers() {
        renderers.clear();
    }

    public boolean isShowLabels() {
        return showLabels;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public void setApplyBackgroundColor(boolean apply) {
        this.applyBackgroundColor = apply;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public boolean isShowAxes() {
        return showAxes;
    }

    public void setShowAxes(boolean showAxes) {
        this.showAxes = showAxes;
    }

    public boolean isDisplayValues() {
        return displayValues;
    }

    public void setDisplayValues(boolean display) {
        this.displayValues = display;
    }

    public boolean isPanEnabled() {
        return panEnabled;
    }

    public void setPanEnabled(boolean enabled) {
        this.panEnabled = enabled;
    }

    public boolean isZoomButtonsVisible() {
        return zoomButtonsVisible;
    }

    public void setZoomButtonsVisible(boolean visible) {
        this.zoomButtonsVisible = visible;
    }

    public boolean isClickEnabled() {
        return clickEnabled;
    }

    public void setClickEnabled(boolean enabled) {
        this.clickEnabled = enabled;
    }

    public boolean isExternalZoomEnabled() {
        return externalZoomEnabled;
    }

    public void setExternalZoomEnabled(boolean enabled) {
        this.externalZoomEnabled = enabled;
    }

    public boolean isInScroll() {
        return inScroll;
    }

    public void setInScroll(boolean inScroll) {
        this.inScroll = inScroll;
    }

    public boolean isFitLegend() {
        return fitLegend;
    }

    public void setFitLegend(boolean fit) {
        this.fitLegend = fit;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    public void setLabelsColor(int color) {
        this.labelsColor = color;
    }

    public int getLegendHeight() {
        return legendHeight;
    }

    public void setLegendHeight(int height) {
        this.legendHeight = height;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(float angle) {
        this.startAngle = angle;
    }

    public float getAxisTitleTextSize() {
        return axisTitleTextSize;
    }

    public void setAxisTitleTextSize(float size) {
        this.axisTitleTextSize = size;
    }

    public float getLegendTextSize() {
        return legendTextSize;
    }

    public void setLegendTextSize(float size) {
        this.legendTextSize = size;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLabelsTextSize(float size) {
        this.labelsTextSize = size;
    }

    /**
     * Top, left, bottom and right, in pixels.
     */
    public int[] getMargins() {
        return margins;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }
}
