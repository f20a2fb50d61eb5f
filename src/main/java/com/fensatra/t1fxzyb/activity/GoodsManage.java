/*
 * Shows a paged, searchable goods list with a category tree in the side drawer, and can also
 * return a picked item to its caller. Search text, scan results, category picks and
 * pull-to-refresh all reset or adjust pageIndex, categoryId and filterText, then call
 * requestGoods, which sends them to loadingCanceller. Results come back through onDataLoaded,
 * which appends rows, moves to the next page and rebuilds the search suggestions. The goodsAdapter
 * duplicate-filter flag is the state shared between a request and its result: it is true only for
 * a refresh and is cleared after every load.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.DataAdapter;
import adapters.GoodsListAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.calc.TreeNode;

import capture.DataCallback;

import com.fensatra.light.R;

import fragments.ScanSheetFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import utils.BillUtils;
import utils.CommonUtils;
import utils.DataProviderFactory;
import utils.DateFilterPopup;
import utils.DialogUtils;

public class GoodsManage extends BaseListActivity2 implements View.OnClickListener {

	protected DateFilterPopup toolbarManager;
	protected GoodsListAdapter goodsAdapter;
	protected DataAdapter<TreeNode<Map<String, String>>> menuAdapter2;
	/**
	 * Next page to request, starting at 1; onDataLoaded raises it after each non-refresh load that
	 * returns rows.
	 */
	protected int pageIndex = 1;
	protected int pageSize=20;
	protected String filterText = "";
	protected int categoryId = 0;
	/**
	 * Column whose values fill the search suggestions and are matched when a suggestion is picked.
	 */
	protected String nameKey = "商品名称";

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK puts the scanned text into the search box and searches with it; code 13 runs
		// the newgoods action and then searches again with the current text, which reloads from
		// page 1.
		if (resultCode == RESULT_OK) {
			// 扫描结果作为搜索内容
			Bundle datas = data.getExtras();
			setEditTextValue(datas!=null?datas.getString("result"):null);
		} else if (resultCode == 13) {
			onClick(toolbarManager.getContentView().findViewById(R.id.newgoods));
			setEditTextValue(searchText.getText().toString());
		}
	}

	/**
	 * Stays 0 until onError switches to the offline provider and sets it to 1; it is passed to the
	 * detail screen as "isOff".
	 */
	private int offMode;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.newgoods:
			toolbarManager.dismiss();
			goodsAdapter.clearImageCache();
			break;
		case R.id.qrscan: {
			toolbarManager.dismiss();
			// Runs the scan sheet in the permission callback, so it opens only after the
			// permission step completes; each result becomes a new search.
			requestPermissions(false,()-> {
				ScanSheetFragment utils=new ScanSheetFragment();
				utils.setResultListener(result-> {
					setEditTextValue(result.getText());
					utils.dismiss();
					return false;
				});
				utils.show(getSupportFragmentManager(), "scanner");
			});
			break;
		}

		case R.id.modeswitch:
			goodsAdapter.togglePicMode();
			toolbarManager.dismiss();
			break;
		}
	}

	private boolean choiceMode=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawerEnabled = true;
		titleClickable=true;
		titleText = "商品列表";
		// Provider type 3 is used at first; onError can later replace it with type 2.
		loadingCanceller = DataProviderFactory.createDataProvider(this, 3);
		goodsAdapter = new GoodsListAdapter(this);
		filterText = getIntent().getStringExtra("filter");
		searchText.setText(filterText);
		choiceMode=getIntent().getBooleanExtra("choiceMode",false);
		pullLoadEnabled=true;
		// The intent extra may be missing, so filterText falls back to an empty string after it
		// has been put in the search box.
		if(filterText==null)filterText="";
		actionIconRes = R.drawable.main_new;
		actionVisible=true;
		((LinearLayout)findViewById(R.id.SearchLayout)).setBackgroundColor(Color.WHITE);
		((LinearLayout)findViewById(R.id.containlayout)).setBackgroundColor(Color.WHITE);
		goodsAdapter.setFilterDuplicates(false);
		toolbarManager = DateFilterPopup.create();
		toolbarManager.setClickListener(this);

		View contentView = View.inflate(this, R.layout.goodsmangeractionview, null);
		toolbarManager.setContentView(contentView);

		setSearchHint("输入商品名称/条码/编码查询");

	}

	@Override
	protected void onRefresh() {
		super.onRefresh();
		// Page 1 is captured when requestGoods builds its argument list, and the paging position
		// is then restored. Because the duplicate flag is true, onDataLoaded stamps the refresh
		// time and leaves pageIndex alone instead of moving past the page already loaded.
		int index = pageIndex;
		goodsAdapter.setFilterDuplicates(true);
		pageIndex = 1;
		requestGoods();
		pageIndex = index;
	}

	@Override
	protected void setEditTextValue(String value) {
		searchText.setText(value);
		onSearch();
	}

	@Override
	protected void onSearch() {
		super.onSearch();
		// A new search drops the loaded rows and starts again at page 1 with the new text.
		pageIndex = 1;
		goodsAdapter.clear2();
		goodsAdapter.setFilterDuplicates(false);
		filterText = searchText.getText().toString();
		requestGoods();
	}

	@Override
	public void loadContent() {
		listView.setPadding(0, 0, 0, 0);
		listView.setDivider(new ColorDrawable(0x88CCCCCC));
		listView.setDividerHeight(1);
		listView.setAdapter(goodsAdapter);
		goodsAdapter.setListView(listView);
		if(filterText!=null){
			searchText.setText(filterText);
		}
		// Picking a suggestion cuts the list down to the first loaded row whose nameKey value
		// equals the chosen text; if no row matches, the list is left as it is.
		searchText.setOnItemClickListener((parent, view, position, id)-> {
			InputMethodManager imm = (InputMethodManager) searchText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0); //强制隐藏键盘
			}
			List<Map<String, String>>  list=goodsAdapter.getItems();
			for(int i=0;i<list.size();i++){
				if(list.get(i).get(nameKey)!=null&&BillUtils.toStringOrEmpty(list.get(i).get(nameKey)).equals(parent.getAdapter().getItem(position))){
					// The match is held before the clear so that it survives even when getItems
					// returns the adapter's live list.
					Map<String, String> item1=list.get(i);
					goodsAdapter.getItems().clear();
					goodsAdapter.getItems().add(item1);
					goodsAdapter.notifyDataSetChanged();
					break;
				}
			}


		});

		requestGoods();
	}

	/**
	 * Argument order is fixed for the provider: a leading 12, then page size, page index, category
	 * id, filter text and user id. With the defaults, a first search for "abc" sends 12, 20, 1, 0,
	 * "abc", user id.
	 */
	protected void requestGoods() {
		List<Object> list = new ArrayList<>();
		list.add(12);
		list.add(pageSize);
		list.add(pageIndex);
		list.add(categoryId);
		list.add(filterText);
		list.add(BaseApplication.getUserID());
		loadingCanceller.requestList(this, list);
	}

	@Override
	public void onItemClick(int position) {
		super.onItemClick(position);
		final Map<String, String> item = goodsAdapter.getItem(position);
		if (item == null)
			return;
		// In picker mode the item's name and s_ID go back to the caller with result code 12 and
		// the screen closes, so no detail screen opens.
		if(choiceMode){
			Intent data = new Intent();
			data.putExtra("goodsname",item.get("商品名称"));
			data.putExtra("goodsno", item.get("s_ID"));
			setResult(12, data);
			finish();
			return;
		}
		final Intent intent = new Intent(this, GoodsDescription.class);
		// Every column of the row is passed as a string extra, keyed by its column name.
		for (Map.Entry<String, String> entry : item.entrySet()) {
			intent.putExtra(entry.getKey(), entry.getValue());
		}


		intent.putExtra("isOff",offMode);
		intent.putExtra("goodsid",(int) goodsAdapter.getItemId(position));
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onMenuItemClick(int position) {
		super.onMenuItemClick(position);
		TreeNode<Map<String, String>> node = menuAdapter.getItem(position);
		if (node != null) {
			goodsAdapter.clear2();
			pageIndex = 1;
			// Choosing a category clears the text filter and reloads page 1 of that category.
			categoryId = CommonUtils.toInt(node.getValue().get("s_ID"));
			filterText = "";
			goodsAdapter.setFilterDuplicates(false);
			requestGoods();
		}
	}

	@Override
	protected void onLoadMore() {
		super.onLoadMore();
		// Keeps the page counter moving forward, so the next page is appended, not merged as a
		// refresh.
		goodsAdapter.setFilterDuplicates(false);
		requestGoods();
	}

	@Override
	protected void loadMenuData() {
		if (menuAdapter2 == null) {
			// The drawer adapter is built only once; later calls only repeat the check for an
			// unloaded tree below.
			menuAdapter2 = new DataAdapter<TreeNode<Map<String, String>>>(this) {
				int indentUnit;

				@Override
				public void bindHolder(ViewHolder holder, final int position) {
					final TreeNode<Map<String, String>> item = getItem(position);
					if (item == null)
						return;
					TextView itemName = (TextView) holder.findView(R.id.itemName);
					final CheckBox checkBox = (CheckBox) holder.findView(R.id.checked);
					final ImageView icon = (ImageView) holder.findView(R.id.icon);
					// The checkbox is hidden, but its listener still toggles selection, and with
					// the "single" extra it also runs the action-view handler.
					checkBox.setVisibility(View.GONE);
					checkBox.setChecked(item.isSelected());
					checkBox.setOnClickListener(v -> {
						item.setSelected(!item.isSelected());
						if (getIntent().getBooleanExtra("single", false)) {
							onActionViewClick();
						}
					});
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) icon.getLayoutParams();
					icon.setImageDrawable(resolveDrawable(R.drawable.ic_keyboard_arrow_right_white_36pt));
					float toRotationValue = item.isExpanded() ? 90 : 0;
					// A recycled row can show the arrow at the wrong angle; a 1 ms animation snaps
					// it to 90 for expanded nodes and 0 for collapsed ones.
					if (icon.getRotation() != toRotationValue) {
						icon.animate().rotation(toRotationValue).setDuration(1).setListener(null).start();
					}
					// The indent unit is worked out on the first bind as twice the icon's left
					// padding. With padding 8 the unit is 16, so a level-3 node gets a 32 px
					// margin; level 1 or below gets none.
					if (indentUnit <= 0) {
						indentUnit = icon.getPaddingLeft() * 2;
					}
					params.leftMargin = indentUnit * (item.getLevel() - 1 >= 0 ? item.getLevel() - 1 : 0);
					icon.setLayoutParams(params);
					icon.setOnClickListener(view -> {
						view.animate()
								.rotation(item.isExpanded() ? 0 : 90)
								.setInterpolator(new AccelerateInterpolator())
								.setDuration(200)
								.setListener(new GoodsManageAnimatorListener(GoodsManage.this, item))
								.start();
					});
					itemName.setText(item.getValue().get("商品名称"));
					itemName.setOnClickListener(v -> {
						// Sets the category and then goes through the same reload path as a drawer
						// item click.
						categoryId = CommonUtils.toInt(item.getValue().get("s_ID"));
						onMenuItemClick(position);
					});
				}

				@Override
				public int getLayoutId() {
					return R.layout.tree_view_item;
				}
			};
			// A single "全部" root is added under menuData and shown expanded; its children are
			// filled in by onMenuSelected.
			TreeNode<Map<String, String>> node = new TreeNode<>(MapsKt.mapOf(new Pair("商品名称", "全部")));
			menuData.addChildren(Collections.singletonList(node));
			menuAdapter2.setItems(menuData.getAllNodes());
			menuData.setChangeListener(menuAdapter2::notifyDataSetChanged);
			((ListView) findViewById(R.id.menulist)).setAdapter(menuAdapter2);
			node.setExpanded(true);
		}
		// If only the root row exists, its subcategories have not been fetched yet, so they are
		// requested now.
		if (menuAdapter2.getCount() <= 1) {
			onMenuSelected(menuData.getChildren().get(0));
		}
	}

	@Override
	protected void onTitleClick() {
		super.onTitleClick();

		toolbarManager.showAtAnchor(titleView);
	}

	@Override
	protected void onActionViewClick() {
		super.onActionViewClick();
		loadingCanceller.requestObjects(new DataCallback() {
			@Override
			public void onError(String text, Exception e) {
				DialogUtils.showToast(GoodsManage.this, text);
			}

			@Override
			public void onDataLoaded(List<Map<String, String>> datas, String[] columns, boolean isEmpty) {
				// An empty result or a false flag in the first row's "权限" column shows the
				// forbidden message; otherwise the add screen opens with request code 1.
				if (!isEmpty && CommonUtils.isTrue(datas.get(0).get("权限"))) {
					Intent intent=new Intent(GoodsManage.this, GoodsAddActivity.class);
					startActivityForResult(intent, 1);
				} else {
					DialogUtils.showToastRes(GoodsManage.this, R.string.author_forbidden);
				}
			}
		}, 83, BaseApplication.getUserID(), "商品信息", 2);
	}

	@Override
	public void setColumns(String[] columns) {
		super.setColumns(columns);
		// The column names from each result set are passed to the list adapter as its keywords.
		goodsAdapter.setKeywords(columns);
	}

	@Override
	public void onError(final String text, Exception e) {
		super.onError(text, e);
		// Offline data is offered only when offline mode is allowed and the failure is an
		// IOException. If the user accepts, the provider is swapped for type 2, offMode is set,
		// and the current page is requested again.
		if (BaseApplication.isOffMode() && e instanceof IOException) {
			DialogUtils.showMessageDialog(this, "网络连接出现故障,是否使用离线数据", (dialog, which) -> {// 加载本地数据库
				loadingCanceller = DataProviderFactory.createDataProvider(this, 2);
				offMode = 1;
				requestGoods();
			});
		}

	}

	@Override
	public void onDataLoaded(List<Map<String, String>> datas, String[] columns, boolean isEmpty) {
		super.onDataLoaded(datas, columns, isEmpty);
		if (!isEmpty) {
			// The duplicate flag marks a refresh result: it stamps the refresh time instead of
			// moving to the next page.
			if (goodsAdapter.isFilterDuplicates()) {
				listView.setRefreshTime(new Date());
			} else {
				pageIndex++;
			}
			for (Map<String, String> map : datas){
				goodsAdapter.addItem(map);
			}

		}
		// The flag is cleared whatever the result, so only the request that followed a refresh is
		// treated as one.
		goodsAdapter.setFilterDuplicates(false);

		// Suggestions are rebuilt from every loaded row, not only the new page, so they match the
		// whole list.
		List<String> list = new ArrayList<>();
		for (Map<String, String> goodsInfo : goodsAdapter.getItems()) {
			list.add(goodsInfo.get(nameKey));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1, list);
		searchText.setAdapter(adapter);
	}

	@Override
	protected void onMenuSelected(final TreeNode<Map<String, String>> node) {
		DataCallback callback = new DataCallback() {
			@Override
			public void onError(String text, Exception e) {
				if (e != null)
					e.printStackTrace();
				DialogUtils.showToast(GoodsManage.this, text);
			}

			@Override
			public void onDataLoaded(List<Map<String, String>> datas, String[] columns, boolean isEmpty) {
				// Each returned row becomes a child node of the chosen node; adding children to
				// the tree triggers the change listener, which refreshes the drawer list.
				menuAdapter.setColumns(columns);
				List<TreeNode<Map<String, String>>> children = new ArrayList<>();
				for (Map<String, String> item : datas) {
					TreeNode<Map<String, String>> mapTreeNode = new TreeNode<>(item);
					children.add(mapTreeNode);
				}
				node.addChildren(children);
			}
		};

		loadingCanceller.requestObjects(callback, 76, 1000, 0, BaseApplication.getUserID(), CommonUtils.toInt(node
				.getValue().get("s_ID")));
	}
}
