/*
 * Shows a dashboard of the day's money figures. It first reads two permission flags through
 * ConfigLoader, and then asks the DataLoader for a summary for the current date and user. Each
 * returned row fills the amount and percentage text views and builds a pie chart and two stacked
 * bar charts, masking figures with "***" when the flags deny them. The buttons open detail screens
 * for the same date. fillSummary and setDate share the chart arrays, labels and running totals:
 * setDate clears them before a reload, and onHiddenChanged reloads when labels is empty.
 */
package fragments;

import utils.CommonUtils;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fensatra.light.R;
import com.fensatra.t1fxzyb.activity.BaseApplication;
import com.fensatra.t1fxzyb.activity.Cash_List;
import com.fensatra.t1fxzyb.activity.Stock_List;
import com.fensatra.t1fxzyb.activity.Today_Income;
import com.fensatra.t1fxzyb.activity.Today_Sale_Pur;

import capture.DataCallback;
import capture.DataLoader;

import utils.BillUtils;
import utils.ConfigLoader;
import utils.DataProviderFactory;
import utils.DialogUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class DashboardFragment extends Fragment implements View.OnClickListener {

	/**
	 * Colours for the three pie slices and their matching icons, indexed 0 to 2; loaded in
	 * onCreateView, so fillSummary must not run before it.
	 */
	private int[] pieColors;
	/**
	 * Bar colours; the bars use indexes 0 and 1, and the click handlers wrap the index with a
	 * modulo when restoring colours.
	 */
	private int[] barColors;
	/**
	 * Starts as the formatted server date and is replaced by setDate; it is sent with every
	 * summary request and every detail Intent.
	 */
	private String date;
	/**
	 * Slot 0 holds the pie renderer and slots 1 and 2 the bar renderers; they stay null until the
	 * first fillSummary, which is why setDate stops at the first null.
	 */
	private XYMultipleSeriesRenderer[] barCharts = new XYMultipleSeriesRenderer[3];
	/**
	 * Keys into each data row, in the order fillSummary reads them: 0 to 2 feed the cash, bank and
	 * stock figures, 3 and 4 today's in and pay, 5 and 6 sales and purchase. At least seven are
	 * needed; null or empty means nothing has been loaded yet.
	 */
	private String[] labels;
	/**
	 * totalAmount is the sum of the absolute first three amounts, used for the percentage shares;
	 * maxValue and minValue start at zero, so each bar chart's y range always includes zero.
	 */
	private BigDecimal totalAmount = BigDecimal.ZERO, maxValue = BigDecimal.ZERO, minValue = BigDecimal.ZERO;
	/**
	 * Slots 1 and 2 hold the data for the two bar charts built in fillSummary.
	 */
	private XYMultipleSeriesDataset[] pieSeries = new XYMultipleSeriesDataset[3];
	/**
	 * Both flags stay false until the config callback sets them, so figures are masked until then.
	 */
	private boolean canViewAmount;
	private boolean canViewCost;
	private View rootView;

	/**
	 * Two-decimal format for the values drawn on the bars.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	/**
	 * Created in onCreateView; setDate takes a non-null loader to mean rootView exists.
	 */
	private DataLoader loader;

	/**
	 * The first load uses the server's date, not the device's.
	 */
	public DashboardFragment() {
		date = BillUtils.dateFormat.format(BaseApplication.getServerDate());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		rootView = inflater.inflate(R.layout.graph_layout, container, false);
		pieColors = getResources().getIntArray(R.array.pieColor);
		barColors = getResources().getIntArray(R.array.barcolor);
		ImageButton cash_btn = (ImageButton) rootView.findViewById(R.id.cash_btn);
		ImageButton bank_btn = (ImageButton) rootView.findViewById(R.id.bank_btn);
		ImageButton stock_btn = (ImageButton) rootView.findViewById(R.id.stock_btn);
		ImageButton today_in_btn = (ImageButton) rootView.findViewById(R.id.today_in_btn);
		ImageButton today_pay_btn = (ImageButton) rootView.findViewById(R.id.today_pay_btn);
		ImageButton today_sale_btn = (ImageButton) rootView.findViewById(R.id.today_sale_btn);
		ImageButton today_purchase_btn = (ImageButton) rootView.findViewById(R.id.today_purchase_btn);
		loader = DataProviderFactory.createDataProvider(getActivity(), 1);

		stock_btn.setOnClickListener(this);
		cash_btn.setOnClickListener(this);
		bank_btn.setOnClickListener(this);
		today_in_btn.setOnClickListener(this);
		today_pay_btn.setOnClickListener(this);
		today_sale_btn.setOnClickListener(this);
		today_purchase_btn.setOnClickListener(this);
		ConfigLoader configLoader = new ConfigLoader(getActivity(), "ordergoods");
		// A new view starts from zero, as fillSummary only adds to totalAmount and widens the
		// extremes.
		maxValue = minValue = totalAmount = BigDecimal.ZERO;
		// loadSummary is called only from this callback, so both flags are set before any row is
		// filled.
		configLoader.load((permissions) -> {
			canViewAmount = permissions.get("查看金额权限");
			canViewCost = permissions.get("查看成本权限");
			loadSummary();
		});
		return rootView;
	}

	/**
	 * Requests the summary for the current date and user. The callback always stores the labels,
	 * even when the result is empty. It fills one row at a time only while the fragment is still
	 * attached, and each row adds to totalAmount and adds another set of chart views.
	 */
	private void loadSummary() {
		DataCallback callback = new DataCallback() {
			@Override
			public void onDataLoaded(List<Map<String, String>> data, String[] labelsArg, boolean isEmpty) {
				labels = labelsArg;
				// A detached fragment has no activity, and fillSummary needs its resources and
				// context.
				if (getActivity() != null && !isEmpty) {
					for (Map<String, String> mapValue:data){
						fillSummary(mapValue);
					}
				}
			}
			@Override
			public void onError(String errorMessage, Exception ex) {
				DialogUtils.showToast(getActivity(), errorMessage);
			}
		};
		loader.requestObjects(callback, 15, date, BaseApplication.getUserID());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 移除通过onCreateView方法创建的view
		if (rootView.getParent() != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			parent.removeView(rootView);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reloads only when no labels are stored, so showing the fragment again after a load does
		// not add a second set of charts.
		if(!hidden && BillUtils.isEmptyValue(labels)){
			loadSummary();
		}
	}

	/*
	 * 日期发生变化的处理方法
	 */
	public void setDate(String date) {
		this.date = date;
		// Before the view exists only the date is stored. While the fragment is hidden the charts
		// are cleared, and onHiddenChanged reloads them when it is shown.
		if (loader != null) {
			// Resets the accumulators so the new date's shares and ranges do not include the old
			// figures.
			maxValue = minValue = totalAmount = BigDecimal.ZERO;
			((ViewGroup) rootView.findViewById(R.id.graph_layout)).removeAllViews();
			((ViewGroup) rootView.findViewById(R.id.today_bar)).removeAllViews();
			((ViewGroup) rootView.findViewById(R.id.today_total)).removeAllViews();
			// Both loops stop at the first null slot, since the slots are only filled by
			// fillSummary.
			for (XYMultipleSeriesDataset s : pieSeries) {
				if(s == null) break;
				s.clear();
			}
			for (XYMultipleSeriesRenderer r : barCharts) {
				if(r == null) break;
				r.clearXTextLabels();
				r.clearYTextLabels();
				r.removeAllRenderers();
			}
			// Clearing labels lets onHiddenChanged do the reload later when the fragment is not
			// visible now.
			labels = null;
			if (isVisible()) loadSummary();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.cash_btn:
			intent = new Intent(getActivity(), Cash_List.class);
			intent.putExtra("Callno", 16);
			intent.putExtra("date", date);
			intent.putExtra("title", "现金银行统计");
			startActivity(intent);
			break;
		case R.id.bank_btn:
			intent = new Intent(getActivity(), Cash_List.class);
			intent.putExtra("Callno", 17);
			intent.putExtra("date", date);
			intent.putExtra("title", "现金银行统计");
			startActivity(intent);
			break;
		case R.id.today_in_btn:
			intent = new Intent(getActivity(), Today_Income.class);
			intent.putExtra("title", "今日收款");
			intent.putExtra("date", date);
			intent.putExtra("Callno", 19);
			startActivity(intent);
			break;
		case R.id.today_pay_btn:
			intent = new Intent(getActivity(), Today_Income.class);
			intent.putExtra("Callno", 20);
			intent.putExtra("date", date);
			intent.putExtra("title", "今日付款");
			startActivity(intent);
			break;
		case R.id.today_sale_btn:
			intent = new Intent(getActivity(), Today_Sale_Pur.class);
			intent.putExtra("Callno", 21);
			intent.putExtra("date", date);
			intent.putExtra("title", "今日销售列表");
			startActivity(intent);
			break;
		case R.id.today_purchase_btn:
			intent = new Intent(getActivity(), Today_Sale_Pur.class);
			intent.putExtra("Callno", 22);
			intent.putExtra("date", date);
			intent.putExtra("title", "今日采购列表");
			startActivity(intent);
			break;
		case R.id.stock_btn:
			intent = new Intent(getActivity(), Stock_List.class);
			intent.putExtra("date", date);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public String getDate() {
		return date;
	}

	/**
	 * Writes one summary row into the text views and charts. Each amount is looked up as
	 * data.get(labels[i]); the pie shows the first three amounts, the first bar chart labels 3 and
	 * 4, and the second labels 5 and 6.
	 */
	public void fillSummary(Map<String,String> data) {
		try {
			TextView cash_number = (TextView) rootView.findViewById(R.id.cash_number);
			TextView stock_number = (TextView) rootView.findViewById(R.id.stock_number);
			TextView bank_number = (TextView) rootView.findViewById(R.id.bank_number);
			TextView today_in = (TextView) rootView.findViewById(R.id.today_in);
			TextView today_pay = (TextView) rootView.findViewById(R.id.today_pay);
			TextView today_sales = (TextView) rootView.findViewById(R.id.today_sales);
			TextView today_purchase = (TextView) rootView.findViewById(R.id.today_purchase);
			TextView tv_cash_ppt = (TextView) rootView.findViewById(R.id.cash_ppt);
			TextView tv_stock_ppt = (TextView) rootView.findViewById(R.id.stock_ppt);
			TextView tv_comp = (TextView) rootView.findViewById(R.id.comp);

			for (int i = 0; i < 3; i++) {
				// totalAmount only grows here and is zeroed for a new view and in setDate, so the
				// shares below assume it was reset before reloading. It sums absolute values, but each
				// numerator keeps its sign: cash 300, bank -100 and stock 600 give a total of 1000
				// and shares of 30.00% and -10.00%.
				totalAmount = totalAmount.add(CommonUtils.toBigDecimal(data.get(labels[i])).abs());
			}
			// Shares need a non-zero total and the amount flag, and the stock share also needs the
			// cost flag. A share is amount times 100 divided by the total, rounded half up to two
			// places, e.g. 300 * 100 / 1000 = 30.00.
			if (totalAmount.doubleValue() != 0. && canViewAmount) {
				tv_cash_ppt.setText(BillUtils.concatAll(new String[] {labels[0],
						" ",
						CommonUtils.formatMoneyScale(
								CommonUtils.toBigDecimal(data.get(labels[0]))
										.multiply(BigDecimal.valueOf(100.0))
										.divide(totalAmount, 2, BigDecimal.ROUND_HALF_UP),
								2), "%"}));
				tv_comp.setText(BillUtils.concatAll(new String[] {labels[1],
						" ",
						CommonUtils.formatMoneyScale(
								CommonUtils.toBigDecimal(data.get(labels[1]))
										.multiply(BigDecimal.valueOf(100.0))
										.divide(totalAmount, 2, BigDecimal.ROUND_HALF_UP),
								2), "%"}));
				if(canViewCost){
					tv_stock_ppt.setText(BillUtils.concatAll(new String[] {labels[2],
							" ",
							CommonUtils.formatMoneyScale(
									CommonUtils.toBigDecimal(data.get(labels[2]))
											.multiply(BigDecimal.valueOf(100.0))
											.divide(totalAmount, 2, BigDecimal.ROUND_HALF_UP),
									2), "%"}));
				}else{
					tv_stock_ppt.setText(BillUtils.concatAll(new String[] {labels[2], " ***"}));
				}
			} else {
				tv_cash_ppt.setText(BillUtils.concatAll(new String[] {labels[0], " ***"}));
				tv_stock_ppt.setText(BillUtils.concatAll(new String[] {labels[2], " ***"}));
				tv_comp.setText(BillUtils.concatAll(new String[] {labels[1], " ***"}));
			}
			// The bank figure comes from labels[1] and the stock figure from labels[2]; stock and
			// purchase need both flags, the rest only the amount flag.
			cash_number.setText(canViewAmount ? CommonUtils.formatMoneyDefault(data.get(labels[0])) : "***元");
			stock_number.setText(canViewAmount && canViewCost ? CommonUtils.formatMoneyDefault(data.get(labels[2])) : "***元");
			bank_number.setText(canViewAmount ? CommonUtils.formatMoneyDefault(data.get(labels[1])) : "***元");
			today_in.setText(canViewAmount ? CommonUtils.formatMoneyDefault(data.get(labels[3])) : "***元");
			today_pay.setText(canViewAmount ? CommonUtils.formatMoneyDefault(data.get(labels[4])) : "***元");
			today_sales.setText(canViewAmount ? CommonUtils.formatMoneyDefault(data.get(labels[5])) : "***元");
			today_purchase.setText(canViewAmount && canViewCost ? CommonUtils.formatMoneyDefault(data.get(labels[6])) : "***元");
			ViewGroup layout;
			int celiannumber;
			GraphicalView mChartView;
			// build pie chart
			View[] iconObj = new View[] {
					rootView.findViewById(R.id.icon_cash),
					rootView.findViewById(R.id.icon_bank),
					rootView.findViewById(R.id.icon_stock) };
			// A new pie renderer is made on every call; slice i and its icon get the same colour,
			// so the icons act as the legend.
			barCharts[0] = new XYMultipleSeriesRenderer();
			CategorySeries dataset = new CategorySeries("");
			CommonUtils.applyPieChartStyle(barCharts[0]);
			barCharts[0].setXLabels(0);
			barCharts[0].setMarginsColor(0);
			SimpleSeriesRenderer r;
			for (int i = 0; i < 3; i++) {
				// Slices use absolute values, matching the total the shares were taken from.
				dataset.add(labels[i], CommonUtils.toBigDecimal(data.get(labels[i])).abs().doubleValue());
				r = new SimpleSeriesRenderer();
				r.setStroke(BasicStroke.SOLID);
				r.setColor(pieColors[i]); // 设置颜色
				iconObj[i].getBackground().setColorFilter(
						pieColors[i],
						PorterDuff.Mode.SRC_OVER);
				r.setShowLegendItem(false);
				barCharts[0].addSeriesRenderer(r); // 将渲染器r添加到barCharts[0]中
			}
			// The chart is added without clearing the layout first; only setDate's removeAllViews
			// clears old charts.
			layout = (RelativeLayout) rootView.findViewById(R.id.graph_layout);
			mChartView = ChartFactory.getPieChartView(getActivity(), dataset, barCharts[0]);
			layout.addView(mChartView);
			mChartView.repaint(); // 重绘

			// build bar chart
			layout = (LinearLayout) rootView.findViewById(R.id.today_bar);
			pieSeries[1] = new XYMultipleSeriesDataset();
			barCharts[1] = new XYMultipleSeriesRenderer();

			// Each of the two figures becomes its own series with a single point at x = i + 1,
			// rounded to BillUtils.decimalPlaces. Its colour and x label match that series.
			// maxValue and minValue widen to cover both values.
			for (int i = 0; i < 2; i++) {
				maxValue = maxValue.compareTo(CommonUtils.toBigDecimal(data.get(labels[i + 3]))) < 0 ? CommonUtils.toBigDecimal(data.get(labels[i + 3])) : maxValue;
				minValue = minValue.compareTo(CommonUtils.toBigDecimal(data.get(labels[i + 3]))) > 0 ? CommonUtils.toBigDecimal(data.get(labels[i + 3])) : minValue;
				XYSeries s1 = new XYSeries("");
				s1.add(i + 1, CommonUtils.toBigDecimal(data.get(labels[i + 3])).setScale(BillUtils.decimalPlaces, RoundingMode.HALF_UP).doubleValue());
				pieSeries[1].addSeries(s1);

				XYSeriesRenderer r1 = new XYSeriesRenderer();
				r1.setShowLegendItem(false);
				r1.setColor(barColors[i]); // 设置颜色
				if (canViewAmount) {
					r1.setDisplayChartValues(true); // 显示点的值
				}
				r1.setChartValuesTextSize(12 * getResources().getDisplayMetrics().density);
				r1.setFillPoints(true);
				r1.setChartValuesFormat(decimalFormat);
				barCharts[1].addSeriesRenderer(r1);
				barCharts[1].addXTextLabel((double) (i + 1), labels[i + 3]);
			}
			// 根据屏幕宽度和系列数计算宽度
			celiannumber = getActivity().getResources().getDisplayMetrics().widthPixels * 4 / 20 / pieSeries[1].getSeriesCount();
			CommonUtils.applyBarChartStyle(barCharts[1]);
			barCharts[1].setXLabels(0);
			barCharts[1].setBarWidth((float) celiannumber);
			barCharts[1].setFitLegend(true);
			barCharts[1].setBarSpacing(1.0);
			barCharts[1].setYLabels(1);
			// The x range 0 to 3 leaves room around the bars at 1 and 2. The y range is padded by
			// 200: figures 500 and 300 with min still 0 give -200 to 700.
			barCharts[1].setRange(new double[] { 0, 3, minValue.doubleValue()-200, maxValue.doubleValue()+200 });
			barCharts[1].setLabelsTextSize(8 * getResources().getDisplayMetrics().density);
			// getActivity was already used above to build the pie chart, so this check only guards
			// the text sizes and margins.
			if (getActivity() != null) {
				barCharts[1].setAxisTitleTextSize(15 * getResources().getDisplayMetrics().density);
				barCharts[1].setLegendTextSize(15 * getResources().getDisplayMetrics().density);
				barCharts[1].setMargins(new int[] { (int) (12 * getResources().getDisplayMetrics().density),
						(int) (10 * getResources().getDisplayMetrics().density), 5, 5 });
			}
			GraphicalView barChartView = ChartFactory.getBarChartView(getActivity(), (pieSeries[1]), barCharts[1],  BarChart.Type.STACKED);
			layout.addView(barChartView);
			barChartView.repaint();
			// Tapping a bar turns it black and toasts its label and value, masked without the
			// amount flag, while the other bars get their colours back. A tap that hits no bar
			// restores every colour.
			barChartView.setOnClickListener((v) -> {
				SeriesSelection l = barChartView.getCurrentSeriesAndPoint();
				if (l != null) {
					for (int i = 1; i <= barCharts[1].getSeriesRendererCount(); i++) {
						// The x value works as a series index because series i - 1 was placed at x
						// = i.
						if ((int) l.getXValue() == i) {
							barCharts[1].getSeriesRendererAt(i - 1).setColor(0xff000000);
							DialogUtils.showToast(getActivity(), new StringBuilder().append(barCharts[1].getXTextLabel(Double.valueOf(i))).append(":")
									.append(canViewAmount
											? CommonUtils.formatMoneyDefault(pieSeries[1].getSeriesAt(i - 1).getY(0))
											: "***").toString());
						} else {
							barCharts[1].getSeriesRendererAt(i - 1).setColor(barColors[(i - 1) % barColors.length]);
						}
					}
					barChartView.repaint();
				} else {
					for (int i = 0; i < barCharts[1].getSeriesRendererCount(); i++) {
						barCharts[1].getSeriesRendererAt(i).setColor(barColors[i % barColors.length]);
					}
					barChartView.repaint();
				}
			});

			layout = (LinearLayout) rootView.findViewById(R.id.today_total);
			pieSeries[2] = new XYMultipleSeriesDataset();
			barCharts[2] = new XYMultipleSeriesRenderer();
			// Resetting here keeps the first chart's figures out of the second chart's range.
			// After this call the fields hold the sales and purchase extremes, which the next
			// row's first bar chart starts from.
			minValue = BigDecimal.ZERO;
			maxValue = BigDecimal.ZERO;
			for (int i = 0; i < 2; i++) {
				maxValue = maxValue.compareTo(CommonUtils.toBigDecimal(data.get(labels[i + 5]))) < 0
						? CommonUtils.toBigDecimal(data.get(labels[i + 5])) : maxValue;
				minValue = minValue.compareTo(CommonUtils.toBigDecimal(data.get(labels[i + 5]))) > 0
						? CommonUtils.toBigDecimal(data.get(labels[i + 5])) : minValue;
				XYSeries s2 = new XYSeries("");
				s2.add(i + 1, CommonUtils.toBigDecimal(data.get(labels[i + 5])).setScale(BillUtils.decimalPlaces, RoundingMode.HALF_UP).doubleValue());
				pieSeries[2].addSeries(s2);

				XYSeriesRenderer r2 = new XYSeriesRenderer();
				r2.setShowLegendItem(false);
				r2.setColor(barColors[i]); // 设置颜色
				r2.setFillPoints(true);
				// The purchase bar shows its value only with both flags, matching the purchase
				// text view; the sales bar needs only the amount flag.
				if (i == 1) {
					if (canViewAmount && canViewCost) {
						r2.setDisplayChartValues(true); // 显示点的值
					}
				} else {
					if (canViewAmount) {
						r2.setDisplayChartValues(true); // 显示点的值
					}
				}
				r2.setChartValuesTextSize(12 * getResources().getDisplayMetrics().density);
				r2.setChartValuesFormat(decimalFormat); // 设置显示点的值的format
				barCharts[2].addSeriesRenderer(r2);
				barCharts[2].addXTextLabel((double) (i + 1), labels[i + 5]);
			}
			CommonUtils.applyBarChartStyle(barCharts[2]);
			barCharts[2].setYLabels(1);
			barCharts[2].setXLabels(0);
			barCharts[2].setBarWidth((float) celiannumber);
			barCharts[2].setBarSpacing(2.0);

			// Padded by 150 rather than 200: sales 800 and purchase -100 give a range of -250 to
			// 950.
			barCharts[2].setRange(new double[] { 0, 3, minValue.doubleValue()-150, maxValue.doubleValue()+150 });
			barCharts[2].setLabelsTextSize(8 * getResources().getDisplayMetrics().density);
			if (getActivity() != null) {
				barCharts[2].setAxisTitleTextSize(15 * getResources().getDisplayMetrics().density);
				barCharts[2].setLegendTextSize(15 * getResources().getDisplayMetrics().density);
				barCharts[2].setMargins(new int[] { (int) (12 * getResources().getDisplayMetrics().density),
						(int) (10 * getResources().getDisplayMetrics().density), 5, 5 });
			}
			GraphicalView totalChartView = ChartFactory.getBarChartView(getActivity(), (pieSeries[2]), barCharts[2],  BarChart.Type.STACKED);
			layout.addView(totalChartView);
			totalChartView.repaint();
			// Works like the first chart's listener, except that the purchase bar (i == 2) toasts
			// its value only when both flags allow it.
			totalChartView.setOnClickListener((v) -> {
				SeriesSelection l = totalChartView.getCurrentSeriesAndPoint();
				if (l != null) {
					for (int i = 1; i <= barCharts[2].getSeriesRendererCount(); i++) {
						if ((int) l.getXValue() == i) {
							barCharts[2].getSeriesRendererAt(i - 1).setColor(0xff000000);
							if (i == 2) {
								DialogUtils.showToast(getActivity(), new StringBuilder().append(barCharts[2].getXTextLabel(Double.valueOf(i)))
										.append(":").append(canViewAmount && canViewCost
												? CommonUtils.formatMoneyDefault(pieSeries[2].getSeriesAt(i - 1).getY(0))
												: "***").toString());
							} else {
								DialogUtils.showToast(getActivity(), new StringBuilder().append(barCharts[2].getXTextLabel(Double.valueOf(i)))
										.append(":").append(canViewAmount
												? CommonUtils.formatMoneyDefault(pieSeries[2].getSeriesAt(i - 1).getY(0))
												: "***").toString());
							}
						} else {
							barCharts[2].getSeriesRendererAt(i - 1).setColor(barColors[i - 1 % barColors.length]);
						}
					}
					totalChartView.repaint();
				} else {
					for (int i = 0; i < barCharts[2].getSeriesRendererCount(); i++) {
						barCharts[2].getSeriesRendererAt(i).setColor(barColors[i % barColors.length]);
					}
					totalChartView.repaint();
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
