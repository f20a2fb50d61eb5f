/*
 * Shows a paged summary list fed by a DataLoader and keeps running totals for its footer. loadPage
 * sends a positional parameter list whose first value selects the query (54 in ledger mode, 106
 * otherwise). onDataLoaded appends rows, advances the page, adds each row to the totals and
 * rewrites the footer. search and setQueryDate clear rows and totals and restart from page 1.
 * Further pages load only from the list's pull-up gesture.
 */
package fragments;

import adapters.LedgerSummaryAdapter;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fensatra.light.R;
import com.fensatra.t1fxzyb.activity.BaseApplication;
import com.fensatra.t1fxzyb.activity.BaseActivity;

import capture.DataLoader;
import capture.DataCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.DataProviderFactory;

import views.XListView;

public class LedgerFragment extends Fragment implements DataCallback {
	private XListView listView;
	private LedgerSummaryAdapter adapter;
	private DataLoader dataQuery;
	private String searchKey = "";
	/**
	 * pageIndex is 1-based and only advances after a page that is not empty.
	 */
	private int pageSize = 20, pageIndex = 1;
	/**
	 * These are sums over every row loaded since the last reset. In the non-ledger mode nothing is
	 * added to totalAmount, so it stays zero.
	 */
	private BigDecimal totalQuantity = BigDecimal.ZERO,
			totalAmount = BigDecimal.ZERO, totalCost = BigDecimal.ZERO, totalProfit = BigDecimal.ZERO;
	/**
	 * Read from the "isleger" argument in onCreateView. It chooses the query id, which columns are
	 * summed, the adapter category and the footer layout.
	 */
	private boolean ledgerMode = true;
	private String queryDate = BillUtils.dateFormat.format(BaseApplication.getServerDate());

	/**
	 * Parameter order differs by mode. Ledger mode sends search key, page size, page index, user
	 * id and date. The other mode has no search key and sends the date before the two ids.
	 */
	private void loadPage() {
		List<Object> parameters = new ArrayList<>();
		if (ledgerMode) {
			parameters.add(54);
			parameters.add(searchKey);
			parameters.add(pageSize);
			parameters.add(pageIndex);
			parameters.add(BaseApplication.getUserID());
			parameters.add(queryDate);
		} else {
			parameters.add(106);
			parameters.add(pageSize);
			parameters.add(pageIndex);
			parameters.add(queryDate);
			parameters.add(BaseApplication.getID());
			parameters.add(BaseApplication.getUserID());
		}
		// The answer arrives at onDataLoaded or onError on this fragment.
		dataQuery.requestList(this, parameters);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View result = inflater.inflate(R.layout.ledger, container, false);

		listView = (XListView) result.findViewById(R.id.listView);
		dataQuery = DataProviderFactory.createDataProvider(getActivity(), 0);

		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		// onRefresh is left empty because pull-to-refresh is disabled just above.
		listView.setXListViewListener(new XListView.XListViewListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				loadPage();

			}
		});
		adapter = new LedgerSummaryAdapter(getActivity());
		adapter.setGravity(3);
		adapter.attachListView(listView, true);
		listView.setAdapter(adapter);
		// The fragment must be created with an arguments bundle, since getArguments() is used
		// directly.
		ledgerMode = getArguments().getBoolean("isleger", false);
		adapter.setCategory(ledgerMode ? 13 : 0);
        ((BaseActivity) getActivity()).setActionIcon(R.drawable.filter);
		loadPage();

		return result;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment is shown again with an empty adapter, it loads the first page. This
		// picks up a date that was set while the fragment was hidden.
		if (!hidden && BillUtils.isEmptyValue(adapter.getCount()))
			loadPage();
		if (!hidden)
            ((BaseActivity) getActivity()).setActionIcon(R.drawable.filter);
	}


	/**
	 * 搜索
	 *
	 * @param key
	 */
	public void search(String key) {
		// Totals, rows and page index are all reset so that the new key's sums do not mix with the
		// old ones.
		totalQuantity = BigDecimal.ZERO;
		totalAmount = BigDecimal.ZERO;
		totalCost = BigDecimal.ZERO;
		totalProfit = BigDecimal.ZERO;
		adapter.clear();
        ((BaseActivity) getActivity()).dismissLoading();
		searchKey = key;

		pageIndex = 1;
		loadPage();
	}

	public void setQueryDate(String date) {
		this.queryDate = date;
		// The date is always stored. Once the view exists the old rows are cleared; it reloads now
		// only if visible, otherwise onHiddenChanged loads the new date when shown.
		if (dataQuery != null) {
			adapter.clear();
			totalQuantity = BigDecimal.ZERO;
			totalAmount = BigDecimal.ZERO;
			totalCost = BigDecimal.ZERO;
			totalProfit = BigDecimal.ZERO;
			pageIndex = 1;
			if (isVisible()) loadPage();
		}
	}

	public String getQueryDate() {
		return queryDate;
	}

	@Override
	public void onError(String message, Exception exception) {
		// The callback may arrive after the fragment has left its activity. In that case nothing
		// is touched.
		if (getActivity() == null)
			return;
		((BaseActivity) getActivity()).showErrorMessage(message);
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onDataLoaded(List<Map<String, String>> data, String[] columns,
			boolean isEmpty) {
		if (getActivity() == null)
			return;
		listView.stopRefresh();
		listView.stopLoadMore();
		adapter.updateHeader(columns);
        ((BaseActivity) getActivity()).dismissLoading();
		// pageIndex advances only on a page that is not empty. After an empty page, the next
		// load-more requests the same index again.
		if (!isEmpty) {
			pageIndex += 1;
			// Columns are read by position. Ledger mode sums columns 3 to 6 into quantity, amount,
			// cost and profit. The other mode sums columns 3 to 5 into quantity, cost and profit.
			// For example, two rows with quantity "2" and "3" add 5 to totalQuantity.
			for (Map<String, String> item : data) {
				if (ledgerMode) {
					totalQuantity = totalQuantity.add(CommonUtils
							.toBigDecimal(item.get(columns[3])));
					totalAmount = totalAmount.add(CommonUtils
							.toBigDecimal(item.get(columns[4])));
					totalCost = totalCost.add(CommonUtils.toBigDecimal(item.get(columns[5])));
					totalProfit = totalProfit.add(CommonUtils.toBigDecimal(item.get(columns[6])));
				} else {
					totalQuantity = totalQuantity.add(CommonUtils
							.toBigDecimal(item.get(columns[3])));
					totalCost = totalCost.add(CommonUtils.toBigDecimal(item.get(columns[4])));
					totalProfit = totalProfit.add(CommonUtils.toBigDecimal(item.get(columns[5])));
				}
			}

			adapter.addAll(data);
		} else {
			// The toast appears only when no data rows remain after header and footer views are
			// taken out of the count, which means the very first page came back empty.
			if (adapter.getCount() - listView.getHeaderViewsCount()
					- listView.getFooterViewsCount() == 0) {
				Toast.makeText(getActivity(), "没有找到符合的内容",
						Toast.LENGTH_SHORT).show();
			}
		}
		listView.stopRefresh();
		listView.stopLoadMore();
		// Ledger mode fills footer slots 0 to 3 with the four totals. The other mode leaves slots
		// 0 and 1 blank and places its three totals at slots 2 to 4, so the size passed below is 4
		// or 5.
		SparseArray<String> footerValues = new SparseArray<>();
		if (ledgerMode) {
			footerValues.put(0, CommonUtils.formatMoneyDefault(totalQuantity));
			footerValues.put(1, CommonUtils.formatMoneyDefault(totalAmount));
			footerValues.put(2, CommonUtils.formatMoneyDefault(totalCost));
			footerValues.put(3, CommonUtils.formatMoneyDefault(totalProfit));
		} else {
			footerValues.put(0, "");
			footerValues.put(1, "");
			footerValues.put(2, CommonUtils.formatMoneyDefault(totalQuantity));
			footerValues.put(3, CommonUtils.formatMoneyDefault(totalCost));
			footerValues.put(4, CommonUtils.formatMoneyDefault(totalProfit));
		}
		adapter.updateFooter(footerValues, footerValues.size());

	}
}
