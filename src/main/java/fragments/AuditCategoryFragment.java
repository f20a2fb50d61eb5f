package fragments;

import com.fensatra.light.R;
import com.fensatra.t1fxzyb.activity.BaseApplication;

import entry.ShowItemKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CategoryStore;

/**
 * Audit home page (the first tab of demo builds) with a single group under key 4 holding the
 * audit items, whose badges show the pending counts.
 */
public class AuditCategoryFragment extends HomeFragment {

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Counts are loaded only when the page is both shown and resumed.
		if (isVisibleToUser && isResumed()) {
			loadExtraData();
		}
	}

	@Override
	protected void loadSavedItems() {
		homeStoreKey = "saveAudit";// 保存审核配置
		store = new CategoryStore(getActivity());
		Map<Integer, Collection<String>> itemList = store.loadCategories(homeStoreKey);
		List<String> auditList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.audit_list)));
		// Branch audits are offered only with branch support.
		if (BaseApplication.isBranchSupport())
			auditList.addAll(Arrays.asList(getResources().getStringArray(R.array.jg_audit_list)));
		if (BillUtils.isEmptyValue(itemList)) {
			itemList = new LinkedHashMap<>();
			itemList.put(4, new LinkedHashSet<>(auditList));
		}
		for (Map.Entry<Integer, Collection<String>> entry : itemList.entrySet()) {
			// Each group starts with a header item named by CATEGORIES[key].
			items.add(new ShowItemKeys(-1, -1, ShowItemKeys.CATEGORIES[entry.getKey()]));
			for (String string : entry.getValue())
				items.add(new ShowItemKeys(auditList, entry.getKey(), string));
		}
		adapter.refresh();
		adapter.updateBadgeFlag();
	}

}
