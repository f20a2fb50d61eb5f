/*
 * Builds the bill home list from the category map saved under "saveBill", falling back to the full
 * orders_serach resource list when nothing is saved or the saved category 1 differs from it in
 * size. Category 1 is then adjusted for branch support and demo mode. Each category is flattened
 * into one header item followed by its entries, and then the adapter is refreshed.
 */
package fragments;

import com.fensatra.light.R;
import com.fensatra.goods.AppConfig;
import com.fensatra.t1fxzyb.activity.BaseApplication;

import entry.ShowItemKeys;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CategoryStore;

public class BillFragment extends HomeFragment {

	@Override
	protected void loadSavedItems() {
		this.homeStoreKey = "saveBill";// 保存单据配置
		refreshLayout.setEnableRefresh(false);// 不支持下拉刷新
		store = new CategoryStore(getActivity());
		Map<Integer, Collection<String>> itemList = store
				.loadCategories(homeStoreKey);
		// The LinkedHashSet keeps the resource order and drops repeated keys, so the size compared
		// below counts distinct keys.
		Collection<String> allorders_serach = new LinkedHashSet<>(Arrays.asList(getResources()
				.getStringArray(R.array.orders_serach)));
		// 数据为空或者缓存数据中的状态改变了,就重新设置默认状态
		if (BillUtils.isEmptyValue(itemList)
				|| itemList.get(1).size() != allorders_serach.size()) {
			itemList = new LinkedHashMap<>();
			itemList.put(1, allorders_serach);
		}
		List<String> JGAllOrdersSerach = Arrays.asList(getResources()
				.getStringArray(R.array.jg_all_orders));
			if (!BaseApplication.isBranchSupport()) {
				itemList.get(1).removeAll(JGAllOrdersSerach);
			} else {
				itemList.get(1).addAll(JGAllOrdersSerach);
			}
		if (!AppConfig.demoMode) {
			itemList.get(1)
					.removeAll(
							Arrays.asList("ywxshh",
									"ckrkd", "ckckd", "xsddqcgzb", "lx"));
		}
		// Header items pass -1 for both indexes and take their title from CATEGORIES by map key.
		// For example, key 1 with three keys yields one header and then three entries, in stored
		// order.
		for (Map.Entry<Integer, Collection<String>> entry : itemList.entrySet()) {
			items.add(new ShowItemKeys(-1, -1, ShowItemKeys.CATEGORIES[entry
					.getKey()]));
			for (String string : entry.getValue()) {
				items.add(new ShowItemKeys(entry.getKey(), string));
			}
		}
		adapter.refresh();
	}

}
