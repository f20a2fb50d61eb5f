/*
 * Lets the user pick batches of one goods item, loaded page by page for a date range, and hands
 * the checked rows back to the caller. onCreate builds the date popup, reads the goods, stock and
 * strict extras into the list adapter, and requests the first page; onDataLoaded appends each page
 * and advances pageNo. Row edits (a typed quantity, serial numbers, a chosen stock) are written
 * into that row's map, with the row position used as the request code so onActivityResult can find
 * the row again. The action icon commits pending edits and returns the checked maps under
 * "batchlist" with result code 100.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.DataAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fensatra.light.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.DateFilterPopup;
import utils.ListParcelable;

import views.XListView;

public class GoodsBatchFilter extends BaseActivity {
	private String startDate;
	private String endDate;
	private XListView listView;
	private int pageNo = 1;
	private int goodsId;
	private int stockId;
	private boolean strict;
	private DateFilterPopup datePicker;
	private DataAdapter<Map<String, String>> adapter;
	/**
	 * Fetches the page numbered pageNo for the current goods, stock and date range; rows arrive in
	 * onDataLoaded, which advances pageNo, so repeated calls fetch successive pages.
	 */
	private void loadData() {
		loadingCanceller.requestObjects(this, 100, 20, pageNo, goodsId, stockId, startDate,
				endDate, BaseApplication.getUserID());
	}

	private void setUpListView() {
		// Missing extras fall back to 0 and false; strict switches quantity entry from typing to
		// serial-number selection.
		goodsId = getIntent().getIntExtra("goodsid", 0);
		stockId = getIntent().getIntExtra("stockid", 0);
		strict = getIntent().getBooleanExtra("isStrict", false);
		adapter = new DataAdapter<Map<String, String>>(this) {
			@Override
			public int getLayoutId() {
				return R.layout.adapter_goodbatch;
			}

			@Override
			public void bindHolder(ViewHolder holder, final int i) {
				final Map<String, String> item = getItem(i);
				if (item == null) return;
				TextView goodname = (TextView) holder.findView(R.id.goodname);
				TextView batch = (TextView) holder.findView(R.id.batch);
				TextView salenum = (TextView) holder.findView(R.id.salenum);
				TextView stocktext = (TextView) holder.findView(R.id.stocktext);
				TextView unit = (TextView) holder.findView(R.id.unit);
				TextView backnum = (TextView) holder.findView(R.id.backnum);
				ImageView checkBox = (ImageView) holder.findView(R.id.checkBox);
				ImageView stockch = (ImageView) holder.findView(R.id.stockch);
				RelativeLayout container = (RelativeLayout) holder.findView(R.id.container);
				goodname.setText(String.format("商品名称:%s", item.get("商品名称")));
				batch.setText(String.format("批号:%s", item.get("批号")));
				salenum.setText(String.format("销量:%s", CommonUtils.formatMoneyScale(item.get("销量"), BillUtils.priceScale)));
				stocktext.setText(String.format("仓库:%s", item.get("仓库名称")));
				unit.setText(item.get("单位名称"));
				BigDecimal bigDecimal = CommonUtils.toBigDecimal(item.get("数量"));
				// A zero quantity shows an empty field rather than "0", so the user types into a
				// blank box.
				backnum.setText(bigDecimal.doubleValue() == 0 ? "" : CommonUtils.formatMoneyDefault(bigDecimal));
				// In strict mode the quantity comes from the serial chooser; the row index i is
				// the request code, and a 110 result stores the serials and their count in this
				// row.
				if (strict) {
					backnum.setFocusable(false);
					backnum.setOnClickListener(v -> {
						Intent intent = new Intent(context, SerialNumChoose.class);
						intent.putExtra("serialNum", item.get("序列号"));
						intent.putExtra("stockID", stockId);
						intent.putExtra("canAdd", true);
						intent.putExtra("isPick", false);
						intent.putExtra("prod_ID", goodsId);
						intent.putExtra("ss_ID", 0);
						intent.putExtra("force", true);
						intent.putExtra("Prod_Order", 0);
						intent.putExtra("ordertypeid", 4);
						startActivityForResult(intent, i);
					});
				} else {
					backnum.setFocusable(true);
					backnum.setClickable(false);
					// In non-strict mode the typed text is committed when focus leaves the field,
					// and only if the row still exists. Text is normalised to priceScale, so "3"
					// is stored and shown in that format. Empty text keeps the previous quantity.
					backnum.setOnFocusChangeListener((v, hasFocus) -> {
						if (!hasFocus && i < getCount()) {
							EditText field = (EditText) v;
							if (field.getText().length() > 0) {
								item.put("数量", CommonUtils.formatMoneyScale(field.getText().toString(), BillUtils.priceScale));
								field.setText(item.get("数量"));
							}
						}
					});
				}

				// Also uses the row index as the request code; a 62 result writes the chosen stock
				// name and ID into this row.
				stockch.setOnClickListener(v -> {
					Intent intent = new Intent(GoodsBatchFilter.this, EDchoiceActivility.class);
					intent.putExtra("callno", 62);
					intent.putExtra("title", "仓库选择列表");
					intent.putExtra("includestop", 0);
					startActivityForResult(intent, i);
				});
				checkBox.setImageResource(CommonUtils.isTrue(item.get("clk")) ? R.drawable.goods_cb_checked : R.drawable.goods_cb_default);
				// The checked state lives in the map as the string "true" or "false", so it
				// survives view recycling. The whole list redraws to update the checkbox icon.
				container.setOnClickListener(v -> {
					item.put("clk", String.valueOf(!CommonUtils.isTrue(item.get("clk"))));
					notifyDataSetChanged();
				});
			}
		};
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(new XListView.XListViewListener() {
			@Override
			public void onRefresh() {
				loadData();
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	private void initViews5() {
		listView = (XListView) findViewById(R.id.listView);
		startDate = BillUtils.dateFormat.format(new Date());
		endDate = BillUtils.dateFormat.format(new Date());
		datePicker = DateFilterPopup.create();
		View contentView = getLayoutInflater().inflate(R.layout.popdate, null);
		View other = contentView.findViewById(R.id.custom);
		other.setVisibility(View.VISIBLE);
		// A new date range must clear the rows and reset pageNo to 1 before reloading. Otherwise
		// the new results would be appended to the old ones, starting from a later page.
		datePicker.setClickListener(datePicker.createDateClickListener((startdate, enddate, chooseType) -> {
			startDate = startdate;
			endDate = enddate;
			adapter.clear();
			pageNo = 1;
			loadData();
			return null;
		}));
		datePicker.setContentView(contentView);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is the row position set when the chooser was started.
		Map<String, String> item = adapter.getItem(requestCode);
		if (data != null && data.getExtras() != null && item != null) {
			Bundle b = data.getExtras();
			// Code 62 comes back from the stock chooser and code 110 from the serial chooser. In
			// the serial case the quantity is recomputed with countSerials on the returned string.
			// Any other code leaves the row unchanged.
			if (resultCode == 62) {
				item.put("仓库名称", b.getString("名称"));
				item.put("仓库ID", b.getString("仓库ID"));
			}
			else if (resultCode == 110) {
				String serialStr = b.getString("result");
				item.put("序列号",serialStr);
				item.put("数量", String.valueOf(BillUtils.countSerials(serialStr)));
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleClickable = true;
		titleText = "商品批次选择";
		actionIconRes = R.drawable.editok;
		initViews5();
		setUpListView();
		loadData();
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_goodsbatchfilter);
	}

	@Override
	protected void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setToolbar(toolbar);
	}

	@Override
	protected void onTitleClick() {
		super.onTitleClick();
		datePicker.showAtAnchor(titleView);
	}


	@Override
	protected void onActionViewClick() {
		super.onActionViewClick();
		View view;
		// Commit pending edits in the visible rows before collecting the checked items
		for (int firstVisiblePosition = listView.getFirstVisiblePosition();
				firstVisiblePosition <= listView.getLastVisiblePosition(); firstVisiblePosition++) {
			// getChildAt takes an index relative to the first visible row: positions 5 to 9 map to
			// children 0 to 4. Clearing focus fires the focus listener, which stores the typed
			// quantity.
			view = listView.getChildAt(firstVisiblePosition - listView.getFirstVisiblePosition());
			if (view != null) {
				view = view.findFocus();
				if (view != null) {
					view.clearFocus();
				}
			}
		}
		List<Map<String, String>> checked = new ArrayList<>();
		for (Map<String, String> map : adapter.getItems()) {
			if (CommonUtils.isTrue(map.get("clk"))) {
				checked.add(map);
			}
		}
		// With nothing checked, no result is set before finishing, so the caller does not get code
		// 100 or a batch list.
		if (!checked.isEmpty()) {
			Intent data = new Intent();
			data.putExtra("batchlist", new ListParcelable(checked));
			setResult(100, data);
		}
		onBackPressed();
	}

	@Override
	public void setColumns(String[] columnsArray) {
		super.setColumns(columnsArray);
		// Stops the pull indicators once a load has completed.
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void showErrorMessage(String msg) {
		super.showErrorMessage(msg);
		// A failed load must also stop the indicators, or they keep spinning.
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void setKeyName(String keyName) {
		// The footer says either that the end of the list was reached or that nothing was found,
		// depending on whether any rows are loaded.
		if (adapter.getCount() != 0) {
			listView.setFootText("下面已经没有了");
		}
		else {
			super.setKeyName(keyName);
			listView.setFootText("没有找到可用的数据");
		}
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onDataLoaded(List<Map<String, String>> dataList, String[] columnsArray, boolean isEmpty) {
		super.onDataLoaded(dataList, columnsArray, isEmpty);
		// An empty page leaves pageNo unchanged. Each new row starts unchecked with clk "false".
		if (!isEmpty) {
			pageNo++;
			for (Map<String, String> map : dataList) {
				map.put("clk", "false");
				adapter.add(map);
			}
		}
	}
}
