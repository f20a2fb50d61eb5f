// Stand-in for AChartEngine (org.achartengine), the charting SDK the report screens use: only the
// members the app calls.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.NumberFormat;
import java.util.Map;

/**
 * Draws a bar, line or pie chart plainly on a Canvas from the dataset and renderer it was built
 * with, and tells which point the last touch hit.
 */
public class GraphicalView extends View {
    static final int KIND_BAR = 0;
    static final int KIND_LINE = 1;
    static final int KIND_PIE = 2;

    private final int kind;
    private final XYMultipleSeriesDataset xyDataset;
    private final CategorySeries categories;
    private final DefaultRenderer renderer;
    private final BarChart.Type barType;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF plot = new RectF();
    private float touchX = -1, touchY = -1;

    GraphicalView(Context context, int kind, XYMultipleSeriesDataset xyDataset, CategorySeries categories,
                  DefaultRenderer renderer, BarChart.Type barType) {
        super(context);
        this.kind = kind;
        this.xyDataset = xyDataset;
        this.categories = categories;
        this.renderer = renderer;
        this.barType = barType;
    }

    public void repaint() {
        postInvalidate();
    }

    /**
     * This stub only records where a touch went down and never moves or scales the chart, whereas
     * AChartEngine pans and zooms the chart on touch when its renderer allows it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    /**
     * The point under the last touch: the bar it fell on, the line point within reach, or the pie
     * slice. Null when it hit nothing.
     */
    public SeriesSelection getCurrentSeriesAndPoint() {
        if (touchX < 0) return null;
        if (kind == KIND_PIE) return pieSelection();
        XYMultipleSeriesRenderer r = (XYMultipleSeriesRenderer) renderer;
        double[] range = range(r);
        float reach = kind == KIND_BAR ? barWidth(r, range) / 2 : 20 * getResources().getDisplayMetrics().density;
        SeriesSelection best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int s = 0; s < xyDataset.getSeriesCount(); s++) {
            XYSeries series = xyDataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = toX(series.getX(i), range) + barOffset(r, range, s);
                float distance = Math.abs(x - touchX);
                if (kind == KIND_LINE) {
                    distance = (float) Math.hypot(distance, toY(series.getY(i), range) - touchY);
                }
                if (distance <= reach && distance < bestDistance) {
                    bestDistance = distance;
                    best = new SeriesSelection(s, i, series.getX(i), series.getY(i));
                }
            }
        }
        return best;
    }

    private SeriesSelection pieSelection() {
        double total = pieTotal();
        if (total <= 0) return null;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        if (Math.hypot(touchX - cx, touchY - cy) > pieRadius()) return null;
        double angle = Math.toDegrees(Math.atan2(touchY - cy, touchX - cx));
        angle = ((angle - renderer.getStartAngle()) % 360 + 360) % 360;
        double start = 0;
        for (int i = 0; i < categories.getItemCount(); i++) {
            double sweep = categories.getValue(i) / total * 360;
            if (angle >= start && angle < start + sweep) {
                return new SeriesSelection(0, i, i, categories.getValue(i));
            }
            start += sweep;
        }
        return null;
    }

    /**
     * This stub draws no legend, chart title, axis titles or zoom buttons; AChartEngine draws each
     * of them when its renderer asks for them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer instanceof XYMultipleSeriesRenderer && renderer.isApplyBackgroundColor()) {
            canvas.drawColor(((XYMultipleSeriesRenderer) renderer).getMarginsColor());
        }
        if (kind == KIND_PIE) drawPie(canvas);
        else drawXY(canvas, (XYMultipleSeriesRenderer) renderer);
    }

    private double pieTotal() {
        double total = 0;
        for (int i = 0; i < categories.getItemCount(); i++) total += Math.max(0, categories.getValue(i));
        return total;
    }

    private float pieRadius() {
        int[] m = renderer.getMargins();
        return Math.max(0, Math.min(getWidth() - m[1] - m[3], getHeight() - m[0] - m[2]) / 2f);
    }

    private void drawPie(Canvas canvas) {
        double total = pieTotal();
        if (total <= 0 || renderer.getSeriesRendererCount() == 0) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = pieRadius();
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float start = renderer.getStartAngle();
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < categories.getItemCount(); i++) {
            float sweep = (float) (Math.max(0, categories.getValue(i)) / total * 360);
            paint.setColor(renderer.getSeriesRendererAt(i % renderer.getSeriesRendererCount()).getColor());
            canvas.drawArc(oval, start, sweep, true, paint);
            if (renderer.isShowLabels() || renderer.isDisplayValues()) {
                double middle = Math.toRadians(start + sweep / 2);
                paint.setColor(renderer.getLabelsColor());
                paint.setTextSize(renderer.getLabelsTextSize());
                paint.setTextAlign(Paint.Align.CENTER);
                String text = renderer.isShowLabels() ? categories.getCategory(i) : "";
                if (renderer.isDisplayValues()) text += " " + NumberFormat.getInstance().format(categories.getValue(i));
                // This stub places labels inside each slice at 60% of the radius, while
                // AChartEngine draws pie labels outside the pie.
                canvas.drawText(text.trim(), cx + (float) Math.cos(middle) * radius * 0.6f,
                        cy + (float) Math.sin(middle) * radius * 0.6f, paint);
            }
            start += sweep;
        }
    }

    /**
     * The renderer's range, or one that fits the data (y always includes 0).
     */
    private double[] range(XYMultipleSeriesRenderer r) {
        if (r.getRange() != null && r.getRange().length == 4) return r.getRange();
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = 0, maxY = 0;
        for (int s = 0; s < xyDataset.getSeriesCount(); s++) {
            XYSeries series = xyDataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                minX = Math.min(minX, series.getX(i));
                maxX = Math.max(maxX, series.getX(i));
                minY = Math.min(minY, series.getY(i));
                maxY = Math.max(maxY, series.getY(i));
            }
        }
        if (minX > maxX) {
            minX = 0;
            maxX = 1;
        }
        return new double[]{minX - 1, maxX + 1, minY, maxY};
    }

    private float toX(double x, double[] range) {
        double span = range[1] - range[0];
        return plot.left + (float) ((x - range[0]) / (span == 0 ? 1 : span)) * plot.width();
    }

    private float toY(double y, double[] range) {
        double span = range[3] - range[2];
        return plot.bottom - (float) ((y - range[2]) / (span == 0 ? 1 : span)) * plot.height();
    }

    private float barWidth(XYMultipleSeriesRenderer r, double[] range) {
        if (r.getBarWidth() > 0) return r.getBarWidth();
        double span = range[1] - range[0];
        return (float) (plot.width() / (span == 0 ? 1 : span) * 0.6);
    }

    /**
     * Side-by-side bars (DEFAULT) shift each series; stacked bars and lines stay on their x.
     */
    private float barOffset(XYMultipleSeriesRenderer r, double[] range, int seriesIndex) {
        if (kind != KIND_BAR || barType != BarChart.Type.DEFAULT || xyDataset.getSeriesCount() < 2) return 0;
        float width = barWidth(r, range) / xyDataset.getSeriesCount();
        return (seriesIndex - (xyDataset.getSeriesCount() - 1) / 2f) * width;
    }

    private void drawXY(Canvas canvas, XYMultipleSeriesRenderer r) {
        int[] m = r.getMargins();
        plot.set(m[1], m[0], getWidth() - m[3], getHeight() - m[2]);
        if (plot.width() <= 0 || plot.height() <= 0) return;
        double[] range = range(r);
        paint.setTextSize(r.getLabelsTextSize());
        paint.setStrokeWidth(1);
        // grid and y labels
        int yLabels = Math.max(1, r.getYLabels());
        for (int i = 0; i <= yLabels; i++) {
            double value = range[2] + (range[3] - range[2]) * i / yLabels;
            float y = toY(value, range);
            if (r.isShowGrid()) {
                paint.setColor(0x33000000);
                canvas.drawLine(plot.left, y, plot.right, y, paint);
            }
            if (r.isShowAxes() && r.getYLabels() > 0) {
                paint.setColor(r.getYLabelsColor());
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(NumberFormat.getInstance().format(value), plot.left - 4, y, paint);
            }
        }
        if (r.isShowAxes()) {
            paint.setColor(r.getLabelsColor());
            canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
            canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        }
        // x text labels
        paint.setColor(r.getXLabelsColor());
        paint.setTextAlign(r.getXLabelsAlign());
        for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet()) {
            float x = toX(label.getKey(), range);
            float y = plot.bottom + r.getLabelsTextSize() + 4;
            canvas.save();
            canvas.rotate(r.getXLabelsAngle(), x, y);
            canvas.drawText(label.getValue(), x, y, paint);
            canvas.restore();
        }
        float zeroY = toY(Math.max(range[2], Math.min(range[3], 0)), range);
        for (int s = 0; s < xyDataset.getSeriesCount() && s < r.getSeriesRendererCount(); s++) {
            XYSeries series = xyDataset.getSeriesAt(s);
            SimpleSeriesRenderer sr = r.getSeriesRendererAt(s);
            paint.setColor(sr.getColor());
            float lastX = 0, lastY = 0;
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = toX(series.getX(i), range) + barOffset(r, range, s);
                float y = toY(series.getY(i), range);
                if (kind == KIND_BAR) {
                    float half = barWidth(r, range) / (barType == BarChart.Type.DEFAULT ? Math.max(1, xyDataset.getSeriesCount()) : 1) / 2;
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(x - half, Math.min(y, zeroY), x + half, Math.max(y, zeroY), paint);
                } else {
                    XYSeriesRenderer xr = sr instanceof XYSeriesRenderer ? (XYSeriesRenderer) sr : null;
                    // This stub applies only the line width and ignores the series renderer's
                    // stroke; AChartEngine applies the stroke too, for example as a dashed line.
                    paint.setStrokeWidth(xr != null ? xr.getLineWidth() : 1);
                    if (i > 0) canvas.drawLine(lastX, lastY, x, y, paint);
                    if (xr != null && xr.getPointStyle() == PointStyle.CIRCLE) {
                        paint.setStyle(xr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                        canvas.drawCircle(x, y, r.getPointSize(), paint);
                    }
                    lastX = x;
                    lastY = y;
                }
                if (sr.isDisplayChartValues()) {
                    NumberFormat format = sr.getChartValuesFormat() != null ? sr.getChartValuesFormat() : NumberFormat.getInstance();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setTextSize(sr.getChartValuesTextSize());
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(format.format(series.getY(i)), x, y - sr.getChartValuesSpacing(), paint);
                    paint.setTextSize(r.getLabelsTextSize());
                    paint.setColor(sr.getColor());
                }
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1);
        }
    }
}
