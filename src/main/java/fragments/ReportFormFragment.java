/*
 * Builds the report home list from the category map saved under "saveReportForm", with
 * pull-to-refresh enabled. Category 2 holds report keys from report_order and category 3 holds
 * warning items from warn_item. Each category is flattened into a header plus its entries. Warning
 * entries also carry the full warning list. Becoming visible while resumed triggers loadExtraData.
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

public class ReportFormFragment extends HomeFragment {

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Both conditions are required, so a visibility hint that arrives before the fragment is
		// resumed does not load anything.
		if (isVisibleToUser && isResumed()) {
			loadExtraData();
		}
	}

	@Override
	protected void loadSavedItems() {
		homeStoreKey = "saveReportForm";// 保存报表配置
		refreshLayout.setEnableRefresh(true);// 支持下拉刷新
		store = new CategoryStore(getActivity());
		Map<Integer, Collection<String>> itemList = store
				.loadCategories(homeStoreKey);
		List<String> allorders_serach = Arrays.asList(getResources()
				.getStringArray(R.array.warn_item));
		Collection<String> reportOrder = new LinkedHashSet<>(
				Arrays.asList(getResources().getStringArray(R.array.report_order)));
		List<String> JGReportOrder = Arrays.asList(getResources()
				.getStringArray(R.array.jg_report_order));
		// 数据为空,就重新设置默认状态,显示全部项目
		if (BillUtils.isEmptyValue(itemList))
		{
			itemList = new LinkedHashMap<>();
			itemList.put(2, reportOrder);
			itemList.put(3, new LinkedHashSet<>(allorders_serach));
		}

		if (!BaseApplication.isBranchSupport()) {
			itemList.get(2).removeAll(JGReportOrder);
		} else {
			itemList.get(2).addAll(JGReportOrder);
		}
		// 预警的只能固定全显示
		if (itemList.get(3).size() != allorders_serach.size())
			itemList.put(3, new LinkedHashSet<>(allorders_serach));
		if (!AppConfig.demoMode) {
			itemList.get(2).remove("xlhztb");
			itemList.get(3).remove("保质期报警");
		}
		for (Map.Entry<Integer, Collection<String>> entry : itemList.entrySet()) {
			items.add(new ShowItemKeys(-1, -1, ShowItemKeys.CATEGORIES[entry.getKey()]));
			// Keys below 3 use the plain constructor. Category 3 entries are built with the whole
			// warn_item list as well.
			for (String string : entry.getValue())
				if (entry.getKey() < 3)
					items.add(new ShowItemKeys(entry.getKey(), string));
				else
					items.add(new ShowItemKeys(allorders_serach, entry
							.getKey(), string));
		}
		adapter.refresh();
	}

}
