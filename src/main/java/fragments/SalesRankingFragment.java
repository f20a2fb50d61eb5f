/*
 * Shows sales ranking rows, split between a today layout and a second layout by the period value
 * of each row. onCreateView loads the "ordergoods" config asynchronously; its callback records the
 * amount permission, sets dataLoaded and calls showRankingRows. showRankingRows either queries
 * rankings (query 44) or re-adds the cached row views. Each response first adds a fixed
 * staff-ranking row, then the data rows. addRankingItem inflates and binds each row, attaches it
 * when dataLoaded is set, and caches it in rankingRows.
 */
package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fensatra.light.R;
import com.fensatra.t1fxzyb.activity.BaseApplication;
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity;
import com.fensatra.t1fxzyb.activity.RankingMore;
import com.fensatra.t1fxzyb.activity.StaffSalesRanking;

import capture.DataLoader;
import capture.DataCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.ConfigLoader;
import utils.DataProviderFactory;
import utils.DialogUtils;

public class SalesRankingFragment extends Fragment {

	private String[] columnNames;
	private LinearLayout todayLayout, customerLayout;
	private DataLoader dataQuery;
	/**
	 * canViewAmount comes from the "查看金额权限" config entry. dataLoaded is true from the config
	 * callback until onDestroyView, and it decides whether addRankingItem attaches views.
	 */
	private boolean canViewAmount, dataLoaded = false;
	/**
	 * Each entry is a one-item map from a row's period value (column 4) to its inflated view. The
	 * list outlives onDestroyView, so the views are reattached instead of being requeried.
	 */
	private List<Map<String, View>> rankingRows;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View result = inflater.inflate(R.layout.rank_goods, container, false);

		todayLayout = (LinearLayout) result.findViewById(R.id.todaylayout);
		customerLayout = (LinearLayout) result.findViewById(R.id.cust);
		dataQuery = DataProviderFactory.createDataProvider(getActivity(), 0);
		// showRankingRows runs only from this callback, so rows appear only after the permission
		// is known.
		new ConfigLoader(getActivity(), "ordergoods")
				.load(new ConfigLoader.PermissionCallback() {

					@Override
					public void onLoaded(ConfigLoader.ConfigMap permissions) {
						canViewAmount = permissions.get("查看金额权限");
						dataLoaded = true;
						showRankingRows();
					}
				});

		// 销售排行，（总业务员）销售排行榜
		LinearLayout linearTitleCount = (LinearLayout) result
				.findViewById(R.id.rank_layout);
		// The title row is inflated from the same ranking_item layout. Its type name is weighted
		// to fill the width, and it is inserted at index 0 of rank_layout.
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.topMargin = 1;
		View view = View.inflate(getActivity(), R.layout.ranking_item, null);
		TextView typename = (TextView) view.findViewById(R.id.typename);

		LayoutParams typenamememo = (LayoutParams) typename
				.getLayoutParams();
		typenamememo.weight = 1;
		typename.setLayoutParams(typenamememo);

		typename.setText("业务员销售排行");
		ImageButton imageButton = (ImageButton) view
				.findViewById(R.id.imageButton);

		// The config is loaded again before opening BillFilterFragment4 inside
		// BaseFragmentActivity. The permissions passed to the callback are not read.
		imageButton.setOnClickListener(v -> {
			new ConfigLoader(getContext(), "ordergoods")
					.load(new ConfigLoader.PermissionCallback() {

						@Override
						public void onLoaded(ConfigLoader.ConfigMap permissions) {
							Intent intent = new Intent(getActivity(),
									BaseFragmentActivity.class);
							intent.putExtra("name", "业务员销售排行");
							intent.putExtra("className",
									BillFilterFragment4.class
											.getCanonicalName());
							startActivity(intent);
						}
					});
		});
		linearTitleCount.addView(view, 0, params);
		return result;
	}

	@Override
	public void onDestroyView() {
		// Cached row views are detached from the old layouts here, because Android refuses to add
		// a view that still has a parent when showRankingRows adds them to the new layouts.
		todayLayout.removeAllViews();
		customerLayout.removeAllViews();
		dataLoaded = false;
		super.onDestroyView();
	}

	/**
	 * 开始查询排行
	 */
	public void loadRanking() {
		rankingRows.clear();
		DataCallback callback = new DataCallback() {

			@Override
			public void onDataLoaded(List<Map<String, String>> rankingData,
									String[] columns, boolean isEmpty) {
				// columnNames must be stored before any row is added, since addRankingItem reads
				// rows through it.
				columnNames = columns;
				// needAdd is taken before the fixed row is added. Data rows are therefore added
				// only if the cache was empty when this response arrived.
				boolean needAdd = BillUtils.isEmptyValue(rankingRows);
				Map<String, String> row = new HashMap<>();
				row.put("排行模式", "业务员成单金额排行");
				row.put("职员ID", "");
				row.put("额", "0");
				row.put("查询模式", "今日");
				row.put("职员名称", "");
				if (getActivity() != null)
					addRankingItem(row);
				// Skipped once the fragment is detached, since inflating needs the activity, or
				// when isEmpty is set.
				if (getActivity() != null && !isEmpty)
					if (needAdd)
						for (Map<String, String> item : rankingData)
							addRankingItem(item);
			}

			@Override
			public void onError(String message, Exception exception) {
				DialogUtils.showToast(getActivity(), message);

			}

		};
		// The values are query id 44, then 1, then the current device date, then the user id.
		List<Object> parameters = new ArrayList<>();
		parameters.add(44);// 请求接口
		parameters.add(1);
		parameters.add(new Date());
		parameters.add(BaseApplication.getUserID());
		dataQuery.requestList(callback, parameters);
	}

	/**
	 * 添加一行排行视图
	 *
	 */
	private void addRankingItem(final Map<String, String> item) {
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.topMargin = 1;
		View view = View.inflate(getActivity(), R.layout.ranking_item, null);
		TextView typename = (TextView) view.findViewById(R.id.typename);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView number = (TextView) view.findViewById(R.id.number);
		TextView money = (TextView) view.findViewById(R.id.money);
		ImageButton imageButton = (ImageButton) view
				.findViewById(R.id.imageButton);

		// Column 5 holds the ranking type text. Column 4 is the period, column 0 the name, column
		// 2 the quantity and column 3 the amount.
		final String typenames = BillUtils.toStringOrEmpty(item
				.get(columnNames[5]));
		imageButton.setOnClickListener(v -> {
			// The staff amount ranking opens StaffSalesRanking. Any other type opens RankingMore,
			// with a title made from the period and the type with "最大" and "最多" removed. For
			// example, "今日" with "最多回款" gives "今日回款排行".
			if (typenames.contains("业务员成单金额排行")) {
				Intent intent = new Intent(getActivity(),
						StaffSalesRanking.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(),
						RankingMore.class);
				intent.putExtra("typename", item.get(columnNames[5]));
				intent.putExtra("datelimit", item.get(columnNames[4]));
				intent.putExtra(
						"title",
						item.get(columnNames[4])
								+ typenames.replace("最大", "")
								.replace("最多",
										"") + "排行");
				intent.putExtra("callno", 44);
				startActivity(intent);
			}

		});
		typename.setText(typenames);

		// The fixed staff row leaves name, number and money blank. Types containing "回款" hide the
		// quantity. Without the amount permission, the amount shows "***".
		if (!"业务员成单金额排行".equals(typenames)) {
			name.setText(item.get(columnNames[0]));
			if (typenames.contains("回款")) {
				number.setVisibility(View.GONE);
			} else {
				number.setText(String.format("数量:%s", CommonUtils
						.formatMoneyScale(item.get(columnNames[2]),
								BillUtils.priceScale)));
			}

			money.setText(String.format(
					"金额:%s",
					canViewAmount ? CommonUtils.formatMoneyDefault(item
							.get(columnNames[3])) : "***"));
		} else {
			name.setText("");
			number.setText("");
			money.setText("");
		}
		// The view is attached only while dataLoaded is set. It is cached either way, so
		// showRankingRows can attach it later.
		if (dataLoaded)
			if ("今日".equals(item.get(columnNames[4])))
				todayLayout.addView(view, params);
			else
				customerLayout.addView(view, params);

		// Each entry maps one period to its view. showRankingRows reattaches every period.
		Map<String, View> rankingItem = new HashMap<>();
		rankingItem.put(item.get(columnNames[4]), view);
		rankingRows.add(rankingItem);
	}

	/**
	 * 显示已缓存的排行视图，没有缓存时重新查询
	 */
	private void showRankingRows() {
		// With no cache, a fresh query runs. Otherwise each cached view goes back to the today
		// layout or the second layout according to its period key.
		if (rankingRows == null || rankingRows.isEmpty()) {
			rankingRows = new ArrayList<>();
			loadRanking();
		} else
			for (Map<String, View> item : rankingRows)
				for (Map.Entry<String, View> entry : item.entrySet())
					if ("今日".equals(entry.getKey()))
						todayLayout.addView(entry.getValue(),
								new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					else
						customerLayout.addView(entry.getValue(),
								new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

}
