/*
 * Shows a one-day ranking bar chart, built with achartengine from rows fetched through a
 * DataLoader. onCreateView inflates the layout, wires the optional selector row, reads the amount
 * permissions and calls loadChartData. The loader's callback passes the rows to drawChart, which
 * calls buildSeries to fill the shared renderer and dataset and then appends a chart view to the
 * container. setDate, a selector tap and onHiddenChanged all reuse the same renderer, dataset,
 * rawData and min/max fields, so these are cleared before a reload; otherwise old bars would stack
 * with new ones. chartType picks the query, the tip text and which columns give each bar's label
 * and value.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import capture.DataCallback;
import capture.DataLoader;

import com.fensatra.light.R;
import com.fensatra.t1fxzyb.activity.BaseApplication;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.model.SeriesSelection;

import utils.BillUtils;
import utils.CommonUtils;
import utils.ConfigLoader;
import utils.DataProviderFactory;
import utils.DialogUtils;

/*
 * 按天纬度的图表分析中，只有当天。
 * */
public class BarGraphFragment extends Fragment {

    /**
     * drawChart appends the chart view after the layout's own child; setDate and the selector
     * clicks treat a child count above one as a drawn chart and remove that extra child.
     */
    private LinearLayout chartContainer; // 图表容器
    /**
     * The pattern 0.00 prints the value above each bar with two decimals, e.g. 1234.5 shows as
     * 1234.50.
     */
    private DecimalFormat decimalFormat; // 数字格式化
    /**
     * Renderer holding one XYSeriesRenderer per bar plus the X text labels and axis range; it is
     * reused across reloads, so it must be cleared before bars are rebuilt.
     */
    private org.achartengine.renderer.XYMultipleSeriesRenderer dataset; // 图表体系
    /**
     * One single-point XYSeries per bar, in the same order as the renderers in dataset and the
     * rows in rawData, so index i means the same bar in all three.
     */
    private org.achartengine.model.XYMultipleSeriesDataset seriesSet; // 图表数据
    private DataLoader dataLoader; // 数据加载器
    /**
     * Running extremes of the bar values, used as the Y range; both start at zero, so the axis
     * always includes zero, e.g. values 5 and 12 give a range of 0 to 12.
     */
    private BigDecimal maxValue; // 最大值
    private BigDecimal minValue; // 最小值

    /**
     * Rows of the last load; the click toast reads bar names from it by bar index, and an empty
     * list makes onHiddenChanged reload.
     */
    private List<Map<String, String>> rawData; // 原始数据
    private TextView tipsView; // 提示
    /**
     * Read once in onCreateView to decide whether the selector row is shown and wired, so it must
     * be set before the view is created.
     */
    private boolean showControls = false; // 是否显示控件
    /**
     * Written by the asynchronous permission callback; while false, bar values are not drawn and
     * click toasts show *** instead of the amount.
     */
    private boolean canViewAmount; // 是否可以显示金额
    /**
     * Bar n uses colour n modulo the array length, both when drawn and when restored after a tap.
     */
    private int barColors[]; // 条颜色数组
    /**
     * Selects one of the cases 6 to 9 in loadChartData, buildSeries and the click handler; other
     * values add no query conditions. It must be set before onCreateView, because the permission
     * callback there also reads it.
     */
    private int chartType = 0; // 图示类别
    /**
     * Sent as the row limit in every query's conditions.
     */
    private int topLimit = 10; // 限制条数
    /**
     * Position of the tapped child in the selector row; it is sent with chartType 8 queries and
     * chooses their tip text.
     */
    private int selectedIndex = 0; // 选择索引
    /**
     * Day text in BillUtils.dateFormat, sent with every query.
     */
    private String date; // 日期
    /**
     * Id of the last tapped selector child; tapping the same child again only recolours the row
     * and skips the reload.
     */
    private int lastClickedId; // 上次点击id

    /**
     * Defaults the date to the server's current day, so a load before any setDate queries today.
     */
    public BarGraphFragment() {
        decimalFormat = new DecimalFormat("0.00");
        maxValue = BigDecimal.ZERO;
        minValue = BigDecimal.ZERO;
        date = BillUtils.dateFormat.format(BaseApplication.getServerDate());
    }

    public void setChartType(int type) {
        chartType = type;
    }

    public void setShowControls(boolean value) {
        showControls = value;
    }

    public String getDate() {
        return date;
    }

    public List<Map<String, String>> getRawData() {
        return rawData;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Stores the date and, once the view exists, clears the chart so the next draw starts from
     * zero extremes and empty series.
     */
    public void setDate(String date) {
        this.date = date;

        // Before onCreateView only the date is stored and the next load uses it.
        if (dataLoader == null) {
            return;
        }

        // Resetting the extremes keeps the new day's Y range from being stretched by the old day's
        // values.
        minValue = maxValue = BigDecimal.ZERO;
        // Labels, renderers, series and rows are cleared only when a chart view is present; that
        // view, the last child, is then removed.
        if (chartContainer.getChildCount() > 1) {
            rawData.clear();
            dataset.clearXTextLabels();
            dataset.clearYTextLabels();
            dataset.removeAllRenderers();
            seriesSet.clear();
            chartContainer.removeViewAt(chartContainer.getChildCount() - 1);
        }

        // While not visible the old chart is cleared and the new date loads when shown again.
        if (!isVisible()) {
            return;
        }

        // The callback draws the new day into the renderer and dataset that were just emptied.
        loadChartData();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.bargraph, container, false);

        // barColors and chartContainer are read by drawChart and buildSeries, so they must be set
        // before the first load.
        barColors = getContext().getResources().getIntArray(R.array.barcolor);
        chartContainer = view.findViewById(R.id.layout);
        // Starts empty so onHiddenChanged sees no data until the first load returns.
        rawData = new ArrayList<Map<String, String>>();
        final LinearLayout llayout = view.findViewById(R.id.control);
        tipsView = view.findViewById(R.id.tips);

        //初始化数据加载器
        dataLoader = DataProviderFactory.createDataProvider(getActivity(), 0);

        // Each child of the selector row gets a listener that highlights the tapped child, stores
        // its position in selectedIndex and reloads the chart.
        if (showControls) {
            llayout.setVisibility(View.VISIBLE);
            for (int index = 0; index < llayout.getChildCount(); index++) {
                llayout.setVisibility(View.VISIBLE);

                llayout.getChildAt(index).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View arg0) {
                        // The tapped child gets one background and every other child the other, so
                        // only the tapped child looks selected.
                        for (int position = 0; position < llayout.getChildCount(); position++) {
                            final View view = llayout.getChildAt(position);
                            if (view != arg0) {
                                view.setBackgroundColor(0xff62ACFF);
                            } else {
                                view.setBackgroundColor(0xfff3f3f3);
                                selectedIndex = position;
                            }
                        }

                        // The highlight loop runs first, so a repeated tap still refreshes the
                        // colours, but a repeated id returns before the reload.
                        if (lastClickedId == arg0.getId()) {
                            return;
                        }
                        lastClickedId = arg0.getId();

                        // Extremes, labels, renderers, series and rows are cleared so the new
                        // query's bars replace the old ones instead of being appended.
                        minValue = maxValue = BigDecimal.ZERO;
                        dataset.clearXTextLabels();
                        dataset.removeAllRenderers();
                        seriesSet.clear();
                        rawData.clear();

                        // drawChart's view sits at index 1, after the layout's first child;
                        // getChildAt returns null when no chart has been drawn.
                        if (chartContainer.getChildAt(1) != null) {
                            chartContainer.removeViewAt(1);
                        }

                        //加载图表数据
                        loadChartData();
                    }
                });
            }
        }

        // Created before loadChartData, because its callback reaches buildSeries, which writes
        // into these objects.
        dataset = new org.achartengine.renderer.XYMultipleSeriesRenderer();
        seriesSet = new org.achartengine.model.XYMultipleSeriesDataset();

        // Permission flags arrive through a callback; for chartType 9, amounts are shown only when
        // both the amount flag and the cost flag are true.
        final ConfigLoader cl = new ConfigLoader(getActivity(), "ordergoods");
        cl.load(new ConfigLoader.PermissionCallback() {
            @Override
            public void onLoaded(ConfigLoader.ConfigMap permissionMap) {
                canViewAmount = permissionMap.get("查看金额权限");
                if (chartType == 9) {
                    canViewAmount = (permissionMap.get("查看成本权限") & canViewAmount);
                }
            }
        });

        // First load for the current date and selector position.
        loadChartData();

        return view;
    }

    // 重新显示且没有数据时加载
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // isEmptyValue is true both for the empty list from onCreateView and for a list that
        // setDate cleared, so a fragment that was hidden catches up when it is shown again.
        if (!hidden && BillUtils.isEmptyValue(rawData)) {
            loadChartData();
        }
    }

    /**
     * Builds the condition list for the current chartType and sends it to the DataLoader; the
     * callback draws only while the fragment is still attached.
     */
    private void loadChartData() {
        DataCallback callback = new DataCallback() {
            @Override
            public void onDataLoaded(List<Map<String, String>> data, String[] columns, boolean isEmpty) {
                // A null activity means the fragment was detached before the data arrived, so
                // nothing is touched.
                if (BarGraphFragment.this.getActivity() == null) {
                    return;
                }

                // Stored before the checks, so later taps and onHiddenChanged see the latest rows
                // even when nothing is drawn.
                rawData = data;
                if (isEmpty) {
                    DialogUtils.showToast(getActivity(), "没有可绘制数据");
                } else if (data.size() > 300) {
                    DialogUtils.showToast(getActivity(), "数据量过大，无法绘制图形");
                } else {
                    drawChart(data, columns);
                }
            }

            @Override
            public void onError(String message, Exception e) {
                DialogUtils.showToast(getActivity(), message);
            }
        };

        // Every case adds the query code, the row limit and the date first and the user id last;
        // chartType 8 inserts selectedIndex before the user id.
        List<Object> conditions = new ArrayList<Object>();

        // Each case also sets the tip text shown with the chart.
        switch (this.chartType) {
            case 6:
                tipsView.setText("当日应收金额排行前十的客户，-查询请选择列表查询方式");
                conditions.add(23);
                conditions.add(topLimit);
                conditions.add(date);
                conditions.add(BaseApplication.getUserID());
                break;
            case 7:
                tipsView.setText("当日应付金额排行前十的供应商，-查询请选择列表查询方式");
                conditions.add(26);
                conditions.add(topLimit);
                conditions.add(date);
                conditions.add(BaseApplication.getUserID());
                break;
            case 8:
                // Positions 0 and 1 share the goods caption, 2 is customers, and any higher
                // position is salespeople.
                if (selectedIndex < 2) {
                    tipsView.setText("当日销售金额排行前十的商品，-查询请选择列表查询方式");
                } else if (selectedIndex == 2) {
                    tipsView.setText("当日销售金额排行前十的客户，-查询请选择列表查询方式");
                } else {
                    tipsView.setText("当日销售金额排行前十的业务员，-查询请选择列表查询方式");
                }
                conditions.add(29);
                conditions.add(topLimit);
                conditions.add(date);
                conditions.add(selectedIndex);
                conditions.add(BaseApplication.getUserID());
                break;
            case 9:
                tipsView.setText("当日采购金额排行前十的供应商，-查询请选择列表查询方式");
                conditions.add(32);
                conditions.add(topLimit);
                conditions.add(date);
                conditions.add(BaseApplication.getUserID());
                break;
            default:
                break;
        }

        //加载柱状图数据
        dataLoader.requestList(callback, conditions);
    }

    /**
     * Fills the renderer and dataset, applies the shared bar style and appends a chart view that
     * recolours bars and shows a toast when tapped.
     */
    private void drawChart(List<Map<String, String>> data, String[] columns) {
        //构建图形数据
        buildSeries(data, columns);
        //应用数据渲染样式
        CommonUtils.applyBarChartStyle(dataset);

        // STACKED draws every series on one set of axes; each series has its single point at its
        // own x, so bars do not overlap.
        final org.achartengine.GraphicalView graphView = ChartFactory.getBarChartView(getActivity(), seriesSet, dataset, org.achartengine.chart.BarChart.Type.STACKED);
        // Appended as the container's last child, which setDate and the selector clicks later
        // remove.
        chartContainer.addView(graphView);
        graphView.repaint();
        graphView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when the tap hits no bar; in that case every bar gets its default colour
                // back.
                final SeriesSelection seriesSelection = graphView.getCurrentSeriesAndPoint();

                if (seriesSelection != null) {
                    // Bar n sits at x = n and uses renderer n-1; the tapped bar gets 0xff000000
                    // and the rest revert, e.g. a tap at x = 3 changes renderer 2 and shows the
                    // name from rawData row 2.
                    for (int seriesIndex = 1; seriesIndex <= dataset.getSeriesRendererCount(); seriesIndex++) {
                        // getXValue is cast to int, so the match relies on the whole-number x
                        // positions set in buildSeries.
                        if ((int) seriesSelection.getXValue() == seriesIndex) {
                            dataset.getSeriesRendererAt(seriesIndex - 1).setColor(0xff000000);
                            switch (chartType) {
                                case 6:
                                    // The name column matches the label column used in buildSeries
                                    // for the same chartType (0 for 6 and 7, 1 for 8, 2 for 9);
                                    // the amount is the bar's own Y value, or *** without
                                    // permission.
                                    DialogUtils.showToast(getActivity(), rawData.get(seriesIndex - 1).get(columns[0]) + ":" + (canViewAmount ? CommonUtils.formatMoneyDefault(seriesSet.getSeriesAt(seriesIndex - 1).getY(0)) : "***"));
                                    break;
                                case 7:
                                    DialogUtils.showToast(getActivity(), rawData.get(seriesIndex - 1).get(columns[0]) + ":" + (canViewAmount ? CommonUtils.formatMoneyDefault(seriesSet.getSeriesAt(seriesIndex - 1).getY(0)) : "***"));
                                    break;
                                case 8:
                                    DialogUtils.showToast(getActivity(), rawData.get(seriesIndex - 1).get(columns[1]) + ":" + (canViewAmount ? CommonUtils.formatMoneyDefault(seriesSet.getSeriesAt(seriesIndex - 1).getY(0)) : "***"));
                                    break;
                                case 9:
                                    DialogUtils.showToast(getActivity(), rawData.get(seriesIndex - 1).get(columns[2]) + ":" + (canViewAmount ? CommonUtils.formatMoneyDefault(seriesSet.getSeriesAt(seriesIndex - 1).getY(0)) : "***"));
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // Same colour rule as buildSeries, barColors[n % length] for bar n, so
                            // untapped bars look as they were first drawn.
                            dataset.getSeriesRendererAt(seriesIndex - 1).setColor(barColors[seriesIndex % barColors.length]);
                        }
                    }
                } else {
                    for (int index = 0; index < dataset.getSeriesRendererCount(); index++) {
                        // index+1 is the bar number, so each bar returns to the colour buildSeries
                        // gave it.
                        dataset.getSeriesRendererAt(index).setColor(barColors[(index + 1) % barColors.length]);
                    }
                }
                // Renderer colour changes only appear after a repaint.
                graphView.repaint();
            }
        });
    }

    /**
     * Turns each row into its own one-point series at x = 1, 2, and so on, with a text label of at
     * most four characters plus an ellipsis, and tracks the extremes for the axis range.
     */
    private void buildSeries(List<Map<String, String>> data, String[] columns) {
        // Bars start at x = 1, so x = 0 stays empty as left padding inside the range set below.
        int index = 1;
        for (Map<String, String> dict : data) {
            final org.achartengine.model.XYSeries e = new org.achartengine.model.XYSeries("");
            final org.achartengine.renderer.XYSeriesRenderer series = new org.achartengine.renderer.XYSeriesRenderer();
            String title;
            double value = 0;
            switch (chartType) {
                case 6:
                    // Names longer than four characters are cut, e.g. a six-character name becomes
                    // its first four characters plus "...".
                    title = dict.get(columns[0]).length() > 4 ? dict.get(columns[0]).substring(0, 4) + "..." : dict.get(columns[0]);
                    // The extremes use the unrounded value, while the plotted value is rounded
                    // HALF_UP to BillUtils.decimalPlaces; if that is 2, 12.345 plots as 12.35
                    // while the maximum stays 12.345.
                    maxValue = (maxValue.doubleValue() < CommonUtils.toBigDecimal(dict.get(columns[1])).doubleValue() ? CommonUtils.toBigDecimal(dict.get(columns[1])) : maxValue);
                    minValue = (minValue.doubleValue() > CommonUtils.toBigDecimal(dict.get(columns[1])).doubleValue() ? CommonUtils.toBigDecimal(dict.get(columns[1])) : minValue);
                    value = CommonUtils.toBigDecimal(dict.get(columns[1])).setScale(BillUtils.decimalPlaces, RoundingMode.HALF_UP).doubleValue();
                    e.add(index, value);
                    dataset.addXTextLabel(index, title);
                    break;
                case 7:
                    title = dict.get(columns[0]).length() > 4 ? dict.get(columns[0]).substring(0, 4) + "..." : dict.get(columns[0]);
                    maxValue = (maxValue.doubleValue() < CommonUtils.toBigDecimal(dict.get(columns[1])).doubleValue() ? CommonUtils.toBigDecimal(dict.get(columns[1])) : maxValue);
                    minValue = (minValue.doubleValue() > CommonUtils.toBigDecimal(dict.get(columns[1])).doubleValue() ? CommonUtils.toBigDecimal(dict.get(columns[1])) : minValue);
                    value = CommonUtils.toBigDecimal(dict.get(columns[1])).setScale(BillUtils.decimalPlaces, RoundingMode.HALF_UP).doubleValue();
                    e.add(index, value);
                    dataset.addXTextLabel(index, title);
                    break;
                case 8:
                    // chartType 8 rows carry the label in column 1 and the value in column 2;
                    // chartType 9 shifts both one column further.
                    title = dict.get(columns[1]).length() > 4 ? dict.get(columns[1]).substring(0, 4) + "..." : dict.get(columns[1]);
                    maxValue = (maxValue.doubleValue() < CommonUtils.toBigDecimal(dict.get(columns[2])).doubleValue() ? CommonUtils.toBigDecimal(dict.get(columns[2])) : maxValue);
                    minValue = (minValue.doubleValue() > CommonUtils.toBigDecimal(dict.get(columns[2])).doubleValue() ? CommonUtils.toBigDecimal(dict.get(columns[2])) : minValue);
                    value = CommonUtils.toBigDecimal(dict.get(columns[2])).setScale(BillUtils.decimalPlaces, RoundingMode.HALF_UP).doubleValue();
                    e.add(index, value);
                    dataset.addXTextLabel(index, title);
                    break;
                case 9:
                    title = dict.get(columns[2]).length() > 4 ? dict.get(columns[2]).substring(0, 4) + "..." : dict.get(columns[2]);
                    maxValue = (maxValue.doubleValue() < CommonUtils.toBigDecimal(dict.get(columns[3])).doubleValue() ? CommonUtils.toBigDecimal(dict.get(columns[3])) : maxValue);
                    minValue = (minValue.doubleValue() > CommonUtils.toBigDecimal(dict.get(columns[3])).doubleValue() ? CommonUtils.toBigDecimal(dict.get(columns[3])) : minValue);
                    value = CommonUtils.toBigDecimal(dict.get(columns[3])).setScale(BillUtils.decimalPlaces, RoundingMode.HALF_UP).doubleValue();
                    e.add(index, value);
                    dataset.addXTextLabel(index, title);
                    break;
                default:
                    break;
            }

            series.setShowLegendItem(false);
            if (canViewAmount) {
                // Zero-height bars get no value text; without amount permission the flag is left
                // unset.
                series.setDisplayChartValues(e.getY(0) != 0);
            }
            //曲线上面数值字体大小
            series.setChartValuesTextSize(15 * getResources().getDisplayMetrics().density);
            //曲线上面数字格式
            series.setChartValuesFormat(decimalFormat);
            // The colour index wraps modulo the array length, e.g. with five colours bar 5 uses
            // colour 0.
            series.setColor(barColors[index % barColors.length]);
            series.setFillPoints(true);
            // The series and its renderer are added together, so index i in seriesSet matches
            // renderer i, as the click handler assumes.
            seriesSet.addSeries(e);
            dataset.addSeriesRenderer(series);
            index++;
        }

        // X 从 0 到条数+1，Y 从最小值到最大值
        dataset.setRange(new double[]{
                0,
                seriesSet.getSeriesCount() + 1,
                minValue.doubleValue(),
                maxValue.doubleValue()
        });
        //柱宽
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The bars share 40% of the screen width; a 1080-pixel screen with 6 bars gives 432 / 6 =
        // 72 pixels each.
        int barWidth = (screenWidth * 4 / 10) / seriesSet.getSeriesCount();
        dataset.setBarWidth((float) barWidth);
        dataset.setAxisTitleTextSize(15 * getResources().getDisplayMetrics().density);
        dataset.setLegendTextSize(15 * getResources().getDisplayMetrics().density);
        dataset.setYLabels(1);
        dataset.setXLabels(1);
        dataset.setLabelsTextSize(24 * getResources().getDisplayMetrics().density);

        // All margins except the last are scaled by screen density; the last stays in raw pixels.
        // achartengine orders margins top, left, bottom, right.
        int[] margins = {
                (int) (12 * getResources().getDisplayMetrics().density),
                (int) (8 * getResources().getDisplayMetrics().density),
                (int) (24 * getResources().getDisplayMetrics().density),
                5
        };
        dataset.setMargins(margins);
    }
}
