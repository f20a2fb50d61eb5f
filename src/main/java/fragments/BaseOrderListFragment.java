/*
 * Base for screens that list the goods lines of one bill. onCreateView reads the bill from the
 * arguments, picks an offline or online data provider, builds the list and calls
 * reloadPermissions. The permission callback sets amount visibility and, while the adapter is
 * still empty, starts loadData. loadData zips the line query with an optional custom-field query,
 * reorders type-14 lines and turns rows into GoodsItem objects. It then fills the adapter on the
 * main thread, keeping the subscription so it can be disposed.
 */
package fragments;

import adapters.DataAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import api.ParamsRequestBody;

import app.bill.BillData;
import app.bill.GoodsItem;

import com.fensatra.light.R;
import com.fensatra.t1fxzyb.activity.BaseApplication;

import entry.SqlDataResponse;

import fragments.goods.CostGoodsDetailFragment;
import fragments.goods.GoodsDetailFragment;
import fragments.goods.RetailGoodsDetailFragment;
import fragments.goods.WriteOffDetailFragment;
import fragments.goods.WriteOffDetailFragment2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.ConfigLoader;
import utils.ConfigLoader.PermissionCallback;
import utils.DataProviderFactory;
import utils.DialogUtils;
import utils.PreferenceHelper;

import views.XListView;

public abstract class BaseOrderListFragment extends BaseFragment {

	/**
	 * Holds the current load; reloadPermissions and onDestroyView dispose it, so an older load
	 * stops before a new one starts.
	 */
	private Disposable loadSubscription;

	protected DataAdapter<GoodsItem> adapter;

	/**
	 * Defaults used when the arguments carry no bill; onCreateView replaces them from billState
	 * and 单据ID.
	 */
	private int billState = 2;
	private int billId = 0;

	protected int orderTypeId;
	protected boolean canViewCost, canViewAmount;
	protected BillData billArguments;

	public boolean isSelectable() {
		return false;
	}

	public boolean canViewAmount() {
		return canViewAmount;
	}

	/**
	 * Stock quantities show unless the user turned them off in the settings ("showstock").
	 */
	public boolean canViewStock() {
		return PreferenceHelper.getUserValue(requireContext(), "showstock", true);
	}

	private void initListView(View view) {
		XListView orderList = view.findViewById(R.id.listView);
		// Pull-to-refresh and load-more are off; loadData fetches the whole bill in one request
		// pair.
		orderList.setPullRefreshEnable(false);
		orderList.setPullLoadEnable(false);
		adapter = createAdapter();
		orderList.setAdapter(adapter);
		orderList.setOnItemClickListener((adapterView, view1, i, l) -> {
			// The click index counts header views, so headers are subtracted to get an adapter
			// position.
			int position = i - orderList.getHeaderViewsCount();
			onItemSelected(position);
		});
	}

	public abstract DataAdapter<GoodsItem> createAdapter();

	public void onItemSelected(int position) {
	}

	/**
	 * Chooses the detail subclass by ordertypeid; unlisted types get goods.OrderDetailFragment. The
	 * bundle is passed on unchanged as arguments.
	 */
	public static BaseOrderListFragment createForOrderType(Bundle orderData) {
		int orderType = orderData.getInt("ordertypeid");
		BaseOrderListFragment fragment;
		switch (orderType) {
			case 7:
				fragment = new CostGoodsDetailFragment();
				break;
			case 119:
				fragment = new RetailGoodsDetailFragment();
				break;
			case 1002:
				fragment = new GoodsDetailFragment();
				break;
			case 100:
			case 101:
				fragment = new WriteOffDetailFragment2();
				break;
			case 102:
			case 103:
			case 104:
			case 105:
			case 112:
			case 113:
			case 128:
			case 129:
				fragment = new WriteOffDetailFragment();
				break;
			default:
				fragment = new fragments.goods.OrderDetailFragment();
		}
		fragment.setArguments(orderData);
		return fragment;
	}

	private void loadData() {
		// Query 58 returns the bill's goods lines for this order type, bill state and bill ID;
		// checkResponse makes a failed response end the zipped stream in the error consumer.
		io.reactivex.Observable<SqlDataResponse> one = dataProvider.querySqlDataWithParams(BaseApplication.getUID() + "/" + BaseApplication.getBookName(),
				58, new ParamsRequestBody(orderTypeId, billState, billId, BaseApplication.getUserID())
		).map(BaseOrderListFragment::checkResponse);
		// Custom field values are optional: a failed request yields an empty successful response
		io.reactivex.Observable<SqlDataResponse> two = dataProvider.querySqlDataWithParams(BaseApplication.getUID() + "/" + BaseApplication.getBookName(),
				4002, new ParamsRequestBody(billId, orderTypeId, 1037, BaseApplication.getUserID())
		).map(BaseOrderListFragment::checkResponse).onErrorReturn(throwable -> {
			SqlDataResponse d = new SqlDataResponse(Collections.emptyList(), Collections.emptyList());
			d.isSuccess = 1;
			d.success = 1;
			return d;
		});
		loadSubscription = io.reactivex.Observable.zip(one, two, (response, customResponse) -> {
			adapter.setColumns(response.getKeywords());
			List<Map<String, String>> dataList = response.toMapList();
			List<GoodsItem> orderItems = new ArrayList<>();
			if (orderTypeId == 14) {
				// Outbound rows are moved to the front of the list
				int i = 0, b = 0;
				// b is the next front slot and i the current index. For rows [in A, out B, in C,
				// out D] the swaps give [B, D, C, A], so outbound rows keep their order while
				// inbound rows may move. Each row also gets outTray or inTray set to 1 when its
				// tray management is enabled, else null.
				for (Map<String, String> item : dataList) {
					if (BillUtils.toStringOrEmpty(item.get("显示类型")).contains("出库")) {
						item.put("outTray", "已启用货位管理".equals(item.get("货位管理名称2")) ? "1" : null);
						Collections.swap(dataList, b++, i);
					} else {
						item.put("inTray", "已启用货位管理".equals(item.get("货位管理名称")) ? "1" : null);
					}
					i++;
				}
			}
			for (Map<String, String> item : dataList) {
				orderItems.add(toOrderItem(item));
			}
			// Custom row i is matched to goods line i first; if the ListID differs, all lines are
			// searched and the last one with that ID wins, and a row with no match is skipped.
			List<Map<String, String>> customList = customResponse.toMapList();
			for (int i = 0; i < customList.size(); i++) {
				Map<String, String> customItem = customList.get(i);
				int id = CommonUtils.toInt(customItem.get("ListID"));
				GoodsItem goods = orderItems.get(i);
				if (goods.getListId() != id) {
					goods = null;
					for (GoodsItem item : orderItems) {
						if (item.getListId() == id) {
							goods = item;
						}
					}
				}
				if (goods != null) {
					// Only non-empty Custom1 to Custom10 values are copied, as l_CustomN_Val keys
					// on the goods line.
					for (int j = 1; j <= 10; j++) {
						Object z = customItem.get("Custom" + j);
						if (!BillUtils.isEmptyValue(z)) {
							goods.put("l_Custom" + j + "_Val", z);
						}
					}
				}
			}
			return orderItems;
		}).observeOn(AndroidSchedulers.mainThread()).subscribe((io.reactivex.functions.Consumer<List<GoodsItem>>) orderItems -> {
			// Items are added only into an empty adapter, so a repeated load does not duplicate
			// lines; an empty result shows a toast instead.
			if (!orderItems.isEmpty() && adapter.getItems().isEmpty()) {
				adapter.addAll(orderItems);
				adapter.notifyDataSetChanged();
			} else if (orderItems.isEmpty()) {
				DialogUtils.showToast(getActivity(), "没有找到匹配的数据");
			}
		}, (io.reactivex.functions.Consumer<Throwable>) e -> DialogUtils.showErrorToast(getContext(), e));
	}

	/**
	 * Used as a map step so that a response rejected by requireSuccess turns into a stream error.
	 */
	static SqlDataResponse checkResponse(SqlDataResponse result) {
		result.requireSuccess();
		return result;
	}

	@Override
	public void onDestroyView() {
		// Disposing stops a pending load from reaching the adapter after the view is gone.
		if (loadSubscription != null && !loadSubscription.isDisposed()) {
			loadSubscription.dispose();
		}
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		View view = inflater.inflate(R.layout.single_listview, container, false);
		Bundle params = getArguments();
		if (params != null) {
			// Offline bills use provider type 2 and online ones type 3; the provider must exist
			// before reloadPermissions triggers loadData.
			boolean offline = getArguments().getBoolean("offline", false);
			if (offline) {
				dataProvider = DataProviderFactory.createDataProvider(getActivity(), 2);
			} else {
				dataProvider = DataProviderFactory.createDataProvider(getActivity(), 3);
			}
			orderTypeId = params.getInt("ordertypeid");
			billState = params.getInt("billState", 2);
			billId = CommonUtils.toInt(params.getString("单据ID"));
			billArguments = new BillData(params);
			initListView(view);
			reloadPermissions();
		}
		return view;
	}

	/**
	 * Copies column values to alternate key names, changing the map in place. The serial ID comes
	 * from SN_Syb when present, else from 序列号管理方式, and tray keys already set by loadData are kept.
	 */
	public GoodsItem toOrderItem(Map<String, String> item) {
		item.put("名称", item.get("商品名称"));
		item.put("单位名称", item.get("单位"));
		item.put("notes", item.get("商品备注"));
		item.put("金额", item.get("发生金额"));
		if (item.containsKey("SN_Syb")) {
			item.put("序列号管理ID", item.get("SN_Syb"));
		} else if (item.containsKey("序列号管理方式")) {
			item.put("序列号管理ID", item.get("序列号管理方式"));
		}
		if (!item.containsKey("inTray")) {
			item.put("inTray", item.get("货位管理"));
		}
		if (!item.containsKey("outTray")) {
			item.put("outTray", item.get("货位管理_2"));
		}
		item.put("货位名称1", item.get("货位名称_2"));
		item.put("货位ID1", item.get("货位ID_2"));
		return new GoodsItem((Map) item);
	}

	public List<GoodsItem> getItems() {
		return adapter.getItems();
	}

	public void reloadPermissions() {
		new ConfigLoader(getActivity(), "ordergoods").load((PermissionCallback) perms -> {
			canViewAmount = perms.get("查看金额权限");
			canViewCost = perms.get("查看成本权限");
			// For order types 5, 0 and 3, amounts show only with cost permission too; type 119
			// uses the retail-price permission instead.
			if (canViewAmount && Arrays.asList(new Integer[]{5, 0, 3}).contains(orderTypeId)) {
				canViewAmount = canViewCost;
			} else if (orderTypeId == 119) {
				canViewAmount = perms.get("商品零售价");
			}
			adapter.setSelectable(canViewAmount);
			adapter.notifyDataSetChanged();
			// Loading waits for permissions; a later reload on a still-empty adapter disposes the
			// running load and starts again.
			if (adapter.isEmpty()) {
				if (loadSubscription != null && !loadSubscription.isDisposed()) {
					loadSubscription.dispose();
				}
				loadData();
			}
		});
	}
}
