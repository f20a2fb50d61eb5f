/*
 * Shows the products returned by list call callNo as a paged list, one product_detail row per
 * record, with each field printed as its column name, a colon and the value. onCreate sets up the
 * base activity and builds the adapter. It then requests page 1 and loads the warehouse list
 * quietly in the background. The action view opens a warehouse picker, and choosing an entry
 * clears the list and restarts paging at page 1 filtered by warehouseId. Responses arrive in
 * onDataLoaded. A normal load appends and advances page, while a load after onRefresh replaces the
 * head; the adapter's add-to-top flag carries that choice from the request to its response.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.DataAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import capture.DataCallback;
import capture.DataLoader;

import com.fensatra.light.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.DataProviderFactory;
import utils.DialogUtils;

public class Stock_down extends BaseListActivity2 {

    /**
     * Next page to request. It starts at 1 and advances only when a non-empty page is appended, so
     * an empty result leaves it pointing at the same page.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * The list's call: 2 (stock below its lower limit); NegativeStore reads call 9.
     */
    protected int callNo = 2;

    private DataAdapter<Map<String,String>> adapter;

    /**
     * Maps warehouse name to ID in insertion order, so the "全部" entry put first keeps index 0 in
     * the picker. The map stays empty until a warehouse load returns data.
     */
    private Map<String, Integer> warehouses = new LinkedHashMap<>();
    /**
     * Filter sent with each list request; 0 matches the "全部" entry, so the list starts unfiltered.
     */
    private int warehouseId = 0;

    /**
     * Fetches warehouses and fills the map. initCall true silences the "no warehouse" toast for
     * the background load from onCreate, and runnable runs only after a non-empty result.
     */
    private void loadWarehouses(boolean initCall, Runnable runnable) {
        DataLoader dl = DataProviderFactory.createDataProvider(this, 3);
        // Request type 62 returns the warehouse list
        dl.requestObjects(new DataCallback() {

            @Override
            public void onError(String msg, Exception e) {
                // On failure the map stays empty and runnable is not run, so the next action click
                // tries the load again.
                if (!initCall) {
                    DialogUtils.showToast(Stock_down.this, "没有供选择的仓库");
                }
                dismissLoading();
            }

            @Override
            public void onDataLoaded(List<Map<String, String>> data, String[] labels, boolean isEmpty) {
                if (!isEmpty) {
                    // Put before the real warehouses so the all-warehouses choice comes first; a
                    // repeated load re-puts the same keys and adds no duplicates.
                    warehouses.put("全部", 0);
                    for (Map<String, String> map : data) {
                        // A name returned twice keeps its first position but takes the later ID.
                        warehouses.put(map.get("名称"), CommonUtils.toInt(map.get("仓库ID")));
                    }
                    // When the load came from onActionViewClick, this reopens the picker now that
                    // the map is filled.
                    if (runnable != null)  runnable.run();
                } else {
                    if (!initCall) {
                        DialogUtils.showToast(Stock_down.this, "没有供选择的仓库");
                    }
                }
                dismissLoading();
            }

        }, new Object[]{62, "", 0, 0, 1, BaseApplication.getUserID(), 20, 0, 1});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleClickable = false;
        searchLayoutVisible = false;
        actionVisible = false;
        actionIconRes = R.drawable.main_settings;
        adapter = new DataAdapter<Map<String,String>> (this) {
            @Override
            public void bindHolder(ViewHolder holder, int position) {
                Map<String, String> map = (Map<String, String>) getItem(position);
                if (map == null) return;
                TextView productName = (TextView) holder.findView(R.id.product_name);
                TextView unit = (TextView) holder.findView(R.id.unit);
                TextView name = (TextView) holder.findView(R.id.name);
                TextView goodsNo = (TextView) holder.findView(R.id.goodsno);
                TextView spec = (TextView) holder.findView(R.id.spec);
                TextView type = (TextView) holder.findView(R.id.type);
                TextView number = (TextView) holder.findView(R.id.number);
                TextView price = (TextView) holder.findView(R.id.price);
                TextView totalMoney = (TextView) holder.findView(R.id.total_money);

                // Fields are read by column name, so getColumns() must hold at least nine names
                // and each record's keys must equal them. Index 5 is formatted with
                // BillUtils.priceScale and index 6 as money; the rest are shown as sent.
                number.setText(BillUtils.concatAll(new String[]{getColumns()[5], ":", CommonUtils.formatMoneyScale(map.get(getColumns()[5]), BillUtils.priceScale)}));
                name.setText(BillUtils.concatAll(new String[]{getColumns()[7], ":", map.get(getColumns()[7])}));

                goodsNo.setText(BillUtils.concatAll(new String[]{getColumns()[8], ":", map.get(getColumns()[8])}));

                holder.findView(R.id.goodsbasic).setVisibility(View.VISIBLE);

                productName.setText(BillUtils.concatAll(new String[]{getColumns()[1], ":", map.get(getColumns()[1])}));
                type.setText(BillUtils.concatAll(new String[]{getColumns()[2], ":", map.get(getColumns()[2])}));
                spec.setText(BillUtils.concatAll(new String[]{getColumns()[3], ":", map.get(getColumns()[3])}));
                unit.setText(BillUtils.concatAll(new String[]{getColumns()[0], ":", map.get(getColumns()[0])}));
                price.setText(BillUtils.concatAll(new String[]{getColumns()[4], ":", map.get(getColumns()[4])}));
                totalMoney.setText(BillUtils.concatAll(new String[]{getColumns()[6], ":", CommonUtils.formatMoneyDefault(map.get(getColumns()[6]))}));
            }
            @Override
            public int getLayoutId() {
                return R.layout.product_detail;
            }
        };
        titleText = "库存下限报警";
        // The first page goes out before warehouses arrive, with warehouseId still 0, so it covers
        // all warehouses.
        requestPage();
        // initCall true means a failure here shows no toast.
        loadWarehouses(true, null);
    }

    /**
     * Builds params from page and warehouseId at call time, so changing page right after this call
     * does not alter the request.
     */
    private void requestPage() {
        List<Object> params = new ArrayList<>();
        // Parameters are positional: callNo (Stock_up sends 1), then page size, page, an empty
        // string, user ID and warehouse ID.
        params.add(callNo);
        params.add(pageSize);
        params.add(page);
        params.add("");
        params.add(BaseApplication.getUserID());
        params.add(warehouseId);
        loadingCanceller.requestList(this, params);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        adapter.setAddToTop(true);
        // Reload the first page while keeping the paging position
        int prePage = page;
        // Example: after two appended pages, page is 3. The request goes out with page 1 and page
        // is restored to 3. The response replaces the head without incrementing, so the next
        // load-more asks for page 3.
        page = 1;
        requestPage();
        page = prePage;
    }

    @Override
    public void loadContent() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        requestPage();
    }

    @Override
    protected void onActionViewClick() {
        super.onActionViewClick();
        // The first click after a failed or empty background load fetches warehouses and calls
        // this method again through the runnable.
        if (warehouses.isEmpty()) {
            loadWarehouses(false, this::onActionViewClick);
        }
        else {
            String[] items = new String[warehouses.size()];
            int i = 0;
            int currentIndex = 0;
            for (Map.Entry<String, Integer> entry: warehouses.entrySet()) {
                // Preselects the entry whose ID equals warehouseId; if none matches, index 0
                // ("全部") stays selected.
                if (entry.getValue() == warehouseId) currentIndex = i;
                items[i] = entry.getKey();
                i++;
            }
            DialogUtils.showSingleChoiceDialogAt(this,
                    "选择仓库",
                    items,
                    currentIndex,
                    false,
                    (v, which) -> {
                        // A negative index is ignored. Otherwise v is the chosen label and its ID
                        // becomes the filter, with the list cleared and paging reset so the new
                        // rows start at page 1.
                        if (which >= 0) {
                            page = 1;
                            adapter.clear();
                            warehouseId = warehouses.get(v);
                            requestPage();
                        }
                    }
            );
        }
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> data, String[] labels, boolean isEmpty) {
        super.onDataLoaded(data, labels, isEmpty);
        if (!isEmpty) {
            // The flag is set by onRefresh. When false, rows are appended and page advances; when
            // true, the leading rows are replaced and page is left as it was.
            if (!adapter.isAddToTop()) {
                page++;
                adapter.addAll(data);
            }
            else adapter.replaceHead(data);
        }
        // Cleared after every response, empty ones included, so a refresh that returns nothing
        // does not make the next load-more replace rows.
        adapter.setAddToTop(false);
    }

    @Override
    public void setColumns(String[] columns) {
        // These are the column names that bindHolder looks up by index.
        adapter.setColumns(columns);
    }
}
