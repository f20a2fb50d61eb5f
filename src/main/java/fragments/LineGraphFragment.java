/*
 * Loads rows through a DataLoader and shows them either as an AChartEngine line chart or as a
 * plain list, and switches between the two with a squeeze animation. onCreateView builds the
 * dataset and renderer, then loadData sends a request whose parameters depend on chartType. Its
 * callback stores the headers and rows, then either draws the chart or, above 300 rows, shows the
 * list. Each record is drawn twice: once into totalSeries, which forms the connected line, and
 * once as its own one-point series, so a tap can pick and highlight a single point. showingList
 * records which view is up and drives both the toggle animation and the action icon.
 */
package fragments;

import adapters.SimpleListAdapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import capture.DataCallback;
import capture.DataLoader;

import com.fensatra.light.R;
import com.fensatra.t1fxzyb.activity.BaseActivity;
import com.fensatra.t1fxzyb.activity.BaseApplication;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;

import utils.BillUtils;
import utils.CommonUtils;
import utils.ConfigLoader;
import utils.DataProviderFactory;
import utils.DialogUtils;

/**
 * 绘制折线图
 */
public class LineGraphFragment extends Fragment {
    /**
     * Selects the request parameters in loadData; 1 and 2 are handled, and any other value sends
     * an empty parameter list. Set it through setChartType before the view is created, because
     * onCreateView already loads.
     */
    private int chartType = 0;
    /**
     * True while the ListView sits in chartContainer; animateSwitch reads it to decide which way
     * to switch.
     */
    private boolean showingList = false;
    /**
     * Running extremes of the amount column, updated by addRecord. They start at zero and are
     * reset to zero before a fresh draw, so the Y range always includes zero: amounts 200 and 500
     * give min 0 and max 500.
     */
    private BigDecimal maxAmount = BigDecimal.ZERO,
            minAmount = BigDecimal.ZERO;
    private List<Map<String, String>> dataList;
    private LinearLayout chartContainer;
    private org.achartengine.renderer.XYMultipleSeriesRenderer chartRenderer;
    private org.achartengine.model.XYMultipleSeriesDataset dataset;
    private org.achartengine.model.XYSeries totalSeries;
    private String[] headers;
    /**
     * Server date formatted by BillUtils.dateFormat; it is sent only for chartType 1 and is
     * replaced through setDate.
     */
    private String date = BillUtils.dateFormat.format(BaseApplication.getServerDate());
    /**
     * Filled asynchronously from the ordergoods config; until then it is false and tapped values
     * show as ***.
     */
    private boolean canViewAmount;
    private SimpleListAdapter listAdapter;
    private DataLoader dataLoader;
    /**
     * Two-decimal format for point value labels; the per-point renderers turn value display off.
     */
    private DecimalFormat amountFormat =new DecimalFormat("0.00");

    /**
     * Shows the icon for the view the user can switch to: the line icon while the list is up, the
     * list icon while the chart is up. The host must be a BaseActivity.
     */
    private void refreshIcon() {
        if (showingList) {
            ((BaseActivity) getActivity()).setActionIcon(R.drawable.stock_capital_occupy_line);
        } else {
            ((BaseActivity) getActivity()).setActionIcon(R.drawable.stock_capital_occupy_list);
        }
    }
    /**
     * Expects setupChart to have just run on an empty dataset and renderer, so that series i pairs
     * with renderer i. Each call adds a new GraphicalView, so callers empty chartContainer first.
     */
    private void drawChart() {
        for (Map<String, String> map : dataList) {
            addRecord(map);
        }
        // Pads the Y range by 100 on each side: with min 0 and max 500 the axis spans -100 to 600.
        double min = minAmount.doubleValue() - 100;
        double max = maxAmount.doubleValue() + 100;
        // X is fixed at 0 to 13; the tap toast reads the x value as a month number.
        chartRenderer.setRange(new double[]{0, 13, min, max});
        chartRenderer.setAxisTitleTextSize(15 * getResources().getDisplayMetrics().density);
        chartRenderer.setLegendTextSize(15 * getResources().getDisplayMetrics().density);
        // AChartEngine takes margins as top, left, bottom, right; the first two scale with screen
        // density and the last two are raw pixels.
        chartRenderer.setMargins(new int[]{(int) (12 * getResources().getDisplayMetrics().density),
                (int) (12 * getResources().getDisplayMetrics().density),
                5, 5});
        chartRenderer.setPointSize(6 * getResources().getDisplayMetrics().density);
        final org.achartengine.GraphicalView chart = ChartFactory.getLineChartView(getActivity(), dataset, chartRenderer);
        chartContainer.addView(chart);
        chart.repaint();
        // 设置监听器，以便在触碰到某条数据时切换提示信息
        chart.setOnClickListener(view -> {
            // Null when the tap hits no point.
            SeriesSelection currentSerieAndPoint = chart.getCurrentSeriesAndPoint();
            // Resets every renderer to red, including the line renderer at index 0, so only one
            // point stays highlighted after each tap.
            for (int i = 1; i <= chartRenderer.getSeriesRendererCount(); i++) {
                chartRenderer.getSeriesRendererAt(i - 1).setColor(Color.RED);
            }
            if (currentSerieAndPoint != null) {
                // The series index matches the renderer index because addRecord adds series and
                // renderers in pairs after setupChart's totalSeries pair.
                chartRenderer.getSeriesRendererAt(currentSerieAndPoint.getSeriesIndex()).setColor(Color.BLACK);
                // Shows the x value as an integer month plus the formatted amount, or *** without
                // the amount permission.
                DialogUtils.showToast(getActivity(),
                        (int) currentSerieAndPoint.getXValue() + "月:"
                                + (canViewAmount?
                                CommonUtils.formatMoneyDefault(currentSerieAndPoint.getValue()):
                                "***"));
            }
            chart.repaint();
        });
    }

    /**
     * Puts totalSeries at dataset index 0, with a red circle renderer at index 0, and applies the
     * shared line style. It expects an empty dataset and renderer; otherwise a second pair is
     * added and the series and renderer indices shift.
     */
    private void setupChart() {
        // 设置图上标点的形状和颜色
        final org.achartengine.renderer.XYSeriesRenderer renderer = new org.achartengine.renderer.XYSeriesRenderer();
        renderer.setColor(Color.RED);
        renderer.setPointStyle(PointStyle.CIRCLE);
        renderer.setPointStrokeWidth(8 * getResources().getDisplayMetrics().density);
        renderer.setLineWidth(1.5f * getResources().getDisplayMetrics().density);
        renderer.setFillPoints(true);
        renderer.setShowLegendItem(false);
        renderer.setFillPoints(true);

        // 配置行
        dataset.addSeries(totalSeries);
        CommonUtils.applyLineChartStyle(chartRenderer);
        chartRenderer.addSeriesRenderer(renderer);
        chartRenderer.setYLabels(1);
        chartRenderer.setStartAngle((int) (20 * getResources().getDisplayMetrics().density));
    }

    /**
     * Sends a list request whose parameters depend on chartType. The callback runs later, when the
     * fragment may already be detached.
     */
    private void loadData() {
        DataCallback callback = new DataCallback() {
            @Override
            public void onDataLoaded(List<Map<String, String>> data, String[] headers, boolean isEmpty) {
                // Skips the result once the fragment is detached, because the toasts and the
                // drawing need the activity.
                if (getActivity() == null) return;

                LineGraphFragment.this.headers = headers;
                dataList = data;

                if (isEmpty) {
                    DialogUtils.showToast(getActivity(), "没有获取到有效的数据");
                } else {
                    // Above 300 rows the chart is skipped and the rows go straight to the list.
                    if (data.size() > 300) {
                        DialogUtils.showToast(getActivity(), "数据量过大，无法绘制图形，将以列表形式显示");
                        showList();
                    } else {
                        // Clears the previous chart, its renderers and series, and the extremes,
                        // so that a reload after setDate starts from the empty state that
                        // setupChart and drawChart expect.
                        chartContainer.removeAllViews();
                        chartRenderer.removeAllRenderers();
                        dataset.clear();
                        totalSeries.clear();
                        maxAmount = BigDecimal.ZERO;
                        minAmount = BigDecimal.ZERO;
                        setupChart();
                        drawChart();
                    }
                }
            }

            @Override
            public void onError(String message, Exception e) {
                DialogUtils.showToast(getActivity(), message);
            }
        };
        List<Object> params = new ArrayList<>();

        // Only types 1 and 2 add parameters; the leading value differs per type, and type 1 also
        // sends the date.
        switch (chartType) {
            case 1:
                params.add(53);
                params.add(date);
                params.add(BaseApplication.getUserID());
                break;
            case 2:
                params.add(51);
                params.add(BaseApplication.getUserID());
                break;
        }

        dataLoader.requestList(callback, params);
    }

    /**
     * If a chart is shown, its renderers and dataset are cleared so that switching back rebuilds
     * them from scratch. A fresh ListView is then filled from headers and dataList, which a
     * finished load must have set.
     */
    private void showList() {
        if (chartContainer.getChildCount() > 0
                && chartContainer.getChildAt(0) instanceof org.achartengine.GraphicalView) {
            chartRenderer.removeAllRenderers();
            dataset.clear();
        }
        chartContainer.removeAllViews();
        final ListView listView = new ListView(getActivity());
        chartContainer.addView(listView);
        listAdapter.attachListView(listView, false);
        listAdapter.updateHeader(headers);
        listAdapter.setItems(dataList);
        listView.setAdapter(listAdapter);
        showingList = true;
        refreshIcon();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.linegraph, parent, false);
        dataList = new ArrayList<>();
        chartContainer = layout.findViewById(R.id.layout);
        listAdapter = new SimpleListAdapter(getActivity());

        dataset = new org.achartengine.model.XYMultipleSeriesDataset();
        totalSeries = new org.achartengine.model.XYSeries("");
        chartRenderer = new org.achartengine.renderer.XYMultipleSeriesRenderer();
        // Builds an empty chart before any data arrives; onDataLoaded clears it and builds it
        // again.
        setupChart();

        new ConfigLoader(getActivity(), "ordergoods").load(new ConfigLoader.PermissionCallback() {
            @Override
            public void onLoaded(ConfigLoader.ConfigMap map) {
                canViewAmount=map.get("查看金额权限");
            }
        });

        // The loader must exist before loadData runs at the end of this method.
        dataLoader = DataProviderFactory.createDataProvider(getActivity(), 1);

        refreshIcon();
        loadData();
        return layout;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshIcon();
        }
    }

    /**
     * 显示图形和列表间滑动效果
     */
    public void animateSwitch() {
        // Squeezes chartContainer horizontally from full width to zero in 300 ms, then the single
        // reversed repeat expands it back, 600 ms in all. The content is swapped in
        // onAnimationRepeat, while the container is collapsed.
        ObjectAnimator animator = ObjectAnimator.ofFloat(chartContainer, "scaleX", 1f, 0f);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(1);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (!showingList) {
                    showList();
                } else {
                    // Back to the chart: rebuilds the line and point series from dataList.
                    // maxAmount and minAmount are not reset, so they keep the extremes from the
                    // earlier draw.
                    chartContainer.removeAllViews();
                    totalSeries.clear();
                    setupChart();
                    drawChart();
                    showingList = false;
                    refreshIcon();
                }
            }
        });
        animator.start();
    }

    public String getDate() {
        return date;
    }

    /**
     * Returns this so the call can be chained onto creation.
     */
    public Fragment setChartType(int type) {
        this.chartType = type;
        return this;
    }

    /**
     * Reads headers[0] as the x key and headers[2] as the amount. Each record updates the
     * extremes, adds a point to the shared line, and adds its own one-point series with a red
     * renderer, plus an x label taken from the raw key text. Amounts are rounded half up to
     * BillUtils.decimalPlaces before plotting, and the point's x is the key's integer part.
     */
    public void addRecord(Map<String, String> record) {
        BigDecimal key = CommonUtils.toBigDecimal(record.get(headers[0]));
        maxAmount = CommonUtils.toBigDecimal(record.get(headers[2])).compareTo(maxAmount) > 0 ?
                CommonUtils.toBigDecimal(record.get(headers[2])) : maxAmount;
        minAmount = CommonUtils.toBigDecimal(record.get(headers[2])).compareTo(minAmount) < 0 ?
                CommonUtils.toBigDecimal(record.get(headers[2])) : minAmount;
        totalSeries.add(key.intValue(),
                CommonUtils.toBigDecimal(record.get(headers[2])).setScale(BillUtils.decimalPlaces, BigDecimal.ROUND_HALF_UP).doubleValue());
        final org.achartengine.model.XYSeries series = new org.achartengine.model.XYSeries("");
        series.add(key.intValue(),
                CommonUtils.toBigDecimal(record.get(headers[2])).setScale(BillUtils.decimalPlaces, BigDecimal.ROUND_HALF_UP).doubleValue());
        dataset.addSeries(series);
        final org.achartengine.renderer.XYSeriesRenderer renderer = new org.achartengine.renderer.XYSeriesRenderer();
        renderer.setColor(Color.RED);
        renderer.setPointStyle(PointStyle.CIRCLE);
        renderer.setShowLegendItem(false);
        renderer.setDisplayChartValues(false);
        renderer.setChartValuesTextSize(14 * getResources().getDisplayMetrics().density);
        renderer.setChartValuesSpacing(5 * getResources().getDisplayMetrics().density);
        renderer.setPointStrokeWidth(800 * getResources().getDisplayMetrics().density);
        renderer.setLineWidth(4 * getResources().getDisplayMetrics().density);
        renderer.setChartValuesFormat(amountFormat);
        renderer.setFillPoints(true);
        chartRenderer.addSeriesRenderer(renderer);
        chartRenderer.addXTextLabel(key.setScale(BillUtils.decimalPlaces, BigDecimal.ROUND_HALF_UP).doubleValue(),
                record.get(headers[0]));
    }

    /**
     * Stores the new date and reloads at once; the date is sent only for chartType 1.
     */
    public void setDate(String date) {
        this.date = date;
        loadData();
    }
}
