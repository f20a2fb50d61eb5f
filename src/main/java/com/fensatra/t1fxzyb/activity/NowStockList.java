/*
 * Shows a paged, filterable list of current stock rows and reloads it whenever the search text,
 * filters, unit type, zero-stock toggle or category changes. Each reload resets pageNo to 1,
 * clears the adapter and calls loadList, which packs these fields into a positional parameter list
 * for loadingCanceller. Results come back through onDataLoaded, which appends a page and advances
 * pageNo, or replaces the head rows after a pull refresh when addToTop is set. The filter choices
 * persist per user as a bit mask that restoreFilter decodes and the filter dialog encodes. A side
 * tree menu loads child rows on demand through a second data provider.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.DataAdapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.calc.TreeNode;

import capture.DataCallback;
import capture.DataLoader;

import com.fensatra.light.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.ConfigLoader;
import utils.DataProviderFactory;
import utils.DateFilterPopup;
import utils.DialogUtils;
import utils.PreferenceHelper;

/**
 * 
 * 实时库存列表界面
 * 
 *
 */
public class NowStockList extends BaseListActivity2 {

	/**
	 * Created in loadContent, so the click, search and load handlers that touch it assume
	 * loadContent has already run.
	 */
	private DataAdapter<Map<String, String>> adapter;
	private TextView totalText;
	private int pageSize = 20;
	/**
	 * Next page to request; onDataLoaded increments it after each appended page, and every reload
	 * resets it to 1.
	 */
	private int pageNo = 1;
	private String stockName;
	private int stockId, trayId;
	private boolean showStock, showAvailable;
	private String goodsId = "";
	/**
	 * Sent as 1 when true; toggled only from the popup's change item.
	 */
	private boolean showAll = false;
	private String[] filterItems; // 过滤项
	private boolean[] filterSelected;// 过滤项是否选中

	/**
	 * Title popup reused for unit selection and the zero-stock toggle; its today, week and month
	 * items are relabelled in onCreate.
	 */
	private DateFilterPopup popMenu = DateFilterPopup.create();// 下拉框
	private String trayName;
	private int dwType = 0;// 单位类型：0 基本单位，1 辅助单位1，2 辅助单位2

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleText = getIntent().getStringExtra("title");
		searchLayoutVisible = true;
		actionIconRes = R.drawable.ic_settings_white_48dp;
		actionVisible = true;
		pullRefreshEnabled = true;
		pullLoadEnabled = true;
		titleClickable = true;
		drawerEnabled = true;
		setSearchHint("输入查询关键字");

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			searchText.setText(bundle.getString("goodsname"));
			stockName = bundle.getString("stockname");
			stockId = bundle.getInt("stockid", 0);
			trayName = bundle.getString("trayName", "");
			trayId = bundle.getInt("trayID", 0);
		}

		totalText = (TextView) findViewById(R.id.totalcount);

		totalText.setVisibility(View.VISIBLE);
		SharedPreferences shared = PreferenceHelper
				.getUserPreferences(NowStockList.this);
		showStock = shared.getBoolean("showstock", true);
		showAvailable = shared.getBoolean("isshowvail", false);
		// filterSelected is sized to the filter array before restoreFilter runs, because
		// restoreFilter fills exactly that many flags.
		filterItems = getResources().getStringArray(R.array.filters);
		filterSelected = new boolean[filterItems.length];
		// 获取用户以前的选择值
		restoreFilter();

		View view = getLayoutInflater().inflate(R.layout.popdate, null);
		TextView today = (TextView) view.findViewById(R.id.today);
		today.setText("基本单位");

		TextView week = (TextView) view.findViewById(R.id.week);
		week.setText("辅助单位1");

		TextView month = (TextView) view.findViewById(R.id.month);
		month.setText("辅助单位2");

		TextView tv = (TextView) view.findViewById(R.id.change);
		tv.setText("过滤零库存");
		tv.setVisibility(View.VISIBLE);

		popMenu.setClickListener(this);
		popMenu.setContentView(view);
	}

	/** 请求实时库存列表数据 */
	private void loadList() {
		// Parameters are positional, so their order must not change. The filter flags become a
		// digit string, for example [true, false, true] gives "101".
		List<Object> param = new ArrayList<Object>();
		param.add(91);
		param.add(searchText.getText().toString());
		param.add(stockName);
		param.add(BaseApplication.getUserID());
		param.add(pageSize);
		param.add(pageNo);
		StringBuilder builder = new StringBuilder();
		for (boolean b : filterSelected) {
			builder.append(b ? 1 : 0);
		}
		param.add(builder.toString());
		param.add(goodsId);
		param.add(trayName); // 货位
		param.add(dwType);
		param.add(showAll ? 1 : 0); // 是否显示零库存 0 显示
		// While a loading indicator is showing the call sends nothing, so a reload requested
		// during a pending request is dropped.
		if (!isLoadingShowing())
			loadingCanceller.requestList(this, param);
	}

	/** 获取用户以前的过滤值 */
	private void restoreFilter() {
		// Bit i of the stored value holds flag i. A stored 0, which is also the default, selects
		// every filter. For example 5 (binary 101) selects filters 0 and 2 only.
		long value = PreferenceHelper.getUserValue(NowStockList.this,
				NowStockList.class.getName(), 0l);
		if (value == 0) {
			for (int i = 0; i < filterSelected.length; i++)
				filterSelected[i] = true;
			return;
		}
		for (int i = 0; i < filterSelected.length; i++) {
			// The cast keeps the low 32 bits, so if bit 31 lands on the sign bit the remainder can
			// be -1; Math.abs turns that into a match as well.
			int m = ((int) (value >>> i)) % 2;
			filterSelected[i] = Math.abs(m) == 1;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.change:
			popMenu.dismiss();
			// The label shows the mode now in effect and the list reloads from page 1 with the new
			// flag.
			showAll = !showAll;
			TextView tv = (TextView) popMenu.getContentView().findViewById(R.id.change);
			tv.setText(showAll ? "显示全部" : "过滤零库存");
			adapter.clear();
			pageNo = 1;
			loadList();
			break;
		case R.id.month:// 辅助单位2
			popMenu.dismiss();
			adapter.clear();
			pageNo = 1;
			dwType = 2;
			loadList();
			break;
		case R.id.today:
			popMenu.dismiss();
			adapter.clear();
			pageNo = 1;
			dwType = 0;
			loadList();
			break;
		case R.id.week:
			popMenu.dismiss();
			adapter.clear();
			pageNo = 1;
			dwType = 1;
			loadList();
			break;
		}
	}

	@Override
	protected void onRefresh() {
		super.onRefresh();
		// loadList copies pageNo into its parameters at once, so page 1 is requested and the old
		// value is then put back so load-more continues from where it was.
		int tmp = pageNo;
		adapter.setAddToTop(true);
		pageNo = 1;
		loadList();
		pageNo = tmp; // 刷新后会丢失页面位置，重新恢复
	}

	@Override
	protected void onMenuSelected(TreeNode<Map<String, String>> parent) {
		super.onMenuSelected(parent);
		// Loads the children of the chosen tree node, keyed by its 商品ID, and attaches them under
		// that node when the data arrives.
		DataLoader requester = DataProviderFactory.createDataProvider(this, 3);
		DataCallback callback = new DataCallback() {
			@Override
			public void onDataLoaded(List<Map<String, String>> data,
					String[] columns, boolean isEmpty) {
				menuAdapter.setColumns(columns);
				List<TreeNode<Map<String, String>>> children = new ArrayList<TreeNode<Map<String, String>>>();
				for (Map<String, String> map : data)
					children.add(new TreeNode<Map<String, String>>(map));
				parent.addChildren(children);
			}

			@Override
			public void onError(String message, Exception ex) {
				DialogUtils.showToast(NowStockList.this, message);
			}
		};
		menuAdapter.setSelectMode(60);
		List<Object> param = new ArrayList<Object>();
		param.add(60);
		param.add("");
		param.add(0);
		param.add(stockId);
		param.add(1);
		param.add(1);
		param.add(2);
		param.add(CommonUtils.toInt(parent.getValue().get("商品ID")));
		param.add(1);
		param.add(1);
		param.add(BaseApplication.getUserID());
		param.add(pageSize);
		param.add(0);
		param.add("0,1,2,3");
		param.add(0);
		param.add(0);
		param.add(1);
		param.add(1);
		requester.requestList(callback, param);
	}

	@Override
	protected void onSearch() {
		super.onSearch();
		adapter.clear();
		pageNo = 1;
		// Clears the totals label until the new first page arrives and onDataLoaded writes it
		// again.
		totalText.setText("可用量合计:\r现存量合计:");
		loadList();
	}

	@Override
	public void showErrorMessage(String message) {
		super.showErrorMessage(message);
		adapter.setAddToTop(false);
	}

	@Override
	protected void loadContent() {
		adapter = new DataAdapter<Map<String, String>>(this) {
			@Override
			public int getLayoutId() {
				return R.layout.nowstocklistitem;
			}

			@Override
			public void bindHolder(ViewHolder holder, int position) {
				// Columns are read by index from 1 to 8, so each row needs at least nine column
				// names. Status 1, 2 and 3 append a stopped, no-purchase or no-sale tag to the
				// name.
				Map<String, String> map = getItem(position);
				if (map == null)
					return;
				TextView goodsname = (TextView) holder.findView(R.id.goodsname);
				TextView goodsno = (TextView) holder.findView(R.id.goodsno);
				TextView typee = (TextView) holder.findView(R.id.model);
				TextView spec = (TextView) holder.findView(R.id.spec);
				TextView indate = (TextView) holder.findView(R.id.available);
				TextView mad = (TextView) holder.findView(R.id.stocknum);
				TextView costPrice = (TextView) holder
						.findView(R.id.costPrice);
				goodsno.setText(BillUtils.concatAll(getColumns()[1], ":",
						map.get(getColumns()[1])));
				typee.setText(BillUtils.concatAll(getColumns()[3], ":",
						map.get(getColumns()[3])));
				spec.setText(BillUtils.concatAll(getColumns()[4], ":",
						map.get(getColumns()[4])));
				String name = map.get(getColumns()[2]);
				int state = CommonUtils.toInt(map.get("商品状态"));
				switch (state) {
				case 1:
					name = BillUtils.concatAll(name, '(', "停用", ')');
					break;
				case 2:
					name = BillUtils.concatAll(name, '(', "停购", ')');
					break;
				case 3:
					name = BillUtils.concatAll(name, '(', "停销", ')');
					break;
				}
				goodsname.setText(name);
				// Cost is shown only when the adapter is selectable, which the 查看成本权限 permission
				// sets; otherwise it is masked as ***.
				costPrice.setText(BillUtils.concatAll("成本均价", ':',
						isSelectable() ? CommonUtils.formatMoneyScale(
								map.get("成本均价"), BillUtils.scale) : "***"));
				indate.setVisibility(View.GONE);
				if (!showAvailable) {
					indate.setText(BillUtils.concatAll(getColumns()[5], ":***"));
				} else {
					indate.setText(BillUtils.concatAll(
							getColumns()[5],
							":\n",
							CommonUtils.formatMoneyScale(map.get(getColumns()[5]), BillUtils.priceScale),
							map.get(getColumns()[7])));
				}

				if (showStock) {
					mad.setText(BillUtils.concatAll(
							getColumns()[6],
							":",
							CommonUtils.formatMoneyScale(map.get(getColumns()[6]), BillUtils.priceScale),
							map.get(getColumns()[8])));
				} else {
					mad.setText(BillUtils.concatAll(
							getColumns()[6],
							":***"));
				}
			}
		};
		adapter.setKeyName("商品ID");
		listView.setAdapter(adapter);

		// Loads the ordergoods permissions and uses the cost-viewing flag to decide whether cost
		// prices are shown.
		new ConfigLoader(this, "ordergoods").load(
				mapPermission -> adapter.setSelectable(mapPermission.get("查看成本权限")));

		loadList();
	}

	@Override
	public void setColumns(String[] columns) {
		super.setColumns(columns);
		adapter.setColumns(columns);
	}

	@Override
	protected void onItemClick(int position) {
		super.onItemClick(position);
		Map<String, String> map = adapter.getItem(position);
		if (map == null)
			return;
		// Passes the current unit type, warehouse and tray so the detail screen keeps the same
		// context as this list.
		Intent intent = new Intent(this, StockListDetal.class);
		intent.putExtra("goodsid", map.get("商品ID"));
		intent.putExtra("dwType", dwType);
		intent.putExtra("stockID", stockId);
		intent.putExtra("trayID", trayId);
		startActivity(intent);
	}

	@Override
	protected void onMenuItemClick(int position) {
		super.onMenuItemClick(position);
		TreeNode<Map<String, String>> node = menuAdapter.getItem(position);
		if (node == null)
			return;
		// 按所选节点的 s_fullid 重新查询
		goodsId = node.getValue().get("s_fullid");
		pageNo = 1;
		adapter.clear();
		loadList();
	}

	@Override
	public void setKeyName(String keyName) {
		super.setKeyName(keyName);
		adapter.setAddToTop(false);
	}

	@Override
	protected void onLoadMore() {
		super.onLoadMore();
		loadList();
	}

	@Override
	protected void setEditTextValue(String value) {
		searchText.setText(value);
		adapter.clear();
		pageNo = 1;
		loadList();
	}

	@Override
	protected void onTitleClick() {
		super.onTitleClick();
		popMenu.showAtAnchor(titleView);
	}

	@Override
	protected void onActionViewClick() {
		super.onActionViewClick();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("过滤选项");
		builder.setMultiChoiceItems(filterItems, filterSelected,
				(dialog, which, b) -> filterSelected[which] = b);
		builder.setPositiveButton(getString(R.string.confirm),
				(dialog, which) -> {
					// The flag is true once any filter is checked. With none checked the saved
					// choice is restored and the dialog shows again, so at least one filter always
					// stays selected.
					boolean allZero = false;
					for (boolean b : filterSelected)
						allZero |= b;
					if (!allZero) {
						DialogUtils.showToast(NowStockList.this, "至少选择过滤一项");
						// 重新获取过滤选项值
						restoreFilter();
						builder.show();
						return;
					}
					// Encodes the flags back into the same bit layout restoreFilter reads; [true,
					// false, true] saves 1 | 4 = 5.
					long value = 0;
					for (int i = 0; i < filterSelected.length; i++) {
						value |= (filterSelected[i] ? 1l : 0l) << i;
					}
					PreferenceHelper.putUserValue(NowStockList.this,
							NowStockList.class.getName(), value);
					adapter.clear();
					pageNo = 1;
					loadList();
				});
		// Cancel throws away unconfirmed checkbox changes by reloading the saved mask.
		builder.setNegativeButton(getString(R.string.cancle),
				(dialog, which) -> restoreFilter());
		builder.show();
	}

	@Override
	public void onDataLoaded(List<Map<String, String>> data, String[] columns,
			boolean isEmpty) {
		super.onDataLoaded(data, columns, isEmpty);
		adapter.setColumns(columns);
		if (!isEmpty) {
			// A normal load appends and advances the page; after a refresh the new page 1 replaces
			// the head rows and pageNo stays unchanged.
			if (!adapter.isAddToTop()) {
				adapter.addAll(data);
				++pageNo;
			} else {
				adapter.replaceHead(data);
			}
			adapter.notifyDataSetChanged();
		}
		adapter.setAddToTop(false);
		// The total comes from the first row's 现存量合计 field and is masked when showStock is off; an
		// empty list shows 0.00.
		Map<String, String> first = adapter.getItem(0);
		if (first != null) {
			totalText.setText(String.format("现存量合计:%s",
					showStock ? CommonUtils.formatMoneyScale(CommonUtils.toBigDecimal(first.get("现存量合计")), BillUtils.priceScale) : "***"));
		} else {
			totalText.setText("现存量合计:0.00");
		}
	}
}
