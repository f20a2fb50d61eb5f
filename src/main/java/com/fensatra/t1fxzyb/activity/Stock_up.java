/*
 * Shows a paged product list from list call 1, one product_detail row per record, each field
 * printed as column name, colon and value, and lets the user filter it by warehouse. onCreate
 * takes the title from the "title" intent extra and builds the adapter. It then requests page 1
 * and loads warehouses in the background. Choosing a warehouse in the action-view picker clears
 * the list and restarts paging at page 1. onDataLoaded appends and advances page on normal loads
 * and replaces the head after onRefresh, with the adapter's add-to-top flag linking each request
 * to its response.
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

public class Stock_up extends BaseListActivity2 {

    /**
     * Next page to request; only a non-empty appended page moves it forward.
     */
    private int page = 1;
    private int pageSize = 20;

    private DataAdapter<Map<String,String>> adapter;

    /**
     * Ordered name-to-ID map; the "全部" entry is put first, so it sits at index 0 in the picker.
     */
    private Map<String, Integer> warehouses = new LinkedHashMap<>();
    /**
     * Filter sent with each request; 0 is the value of "全部".
     */
    private int warehouseId = 0;

    /**
     * initCall true keeps the background load from onCreate silent when it finds nothing; runnable
     * runs only when warehouses arrived.
     */
    private void loadWarehouses(boolean initCall, Runnable runnable) {
        DataLoader dl = DataProviderFactory.createDataProvider(this, 3);
        // Request type 62 returns the warehouse list
        dl.requestObjects(new DataCallback() {

            @Override
            public void onError(String msg, Exception e) {
                // On error the map stays empty, so the next action click loads again.
                if (!initCall) {
                    DialogUtils.showToast(Stock_up.this, "没有供选择的仓库");
                }
                dismissLoading();
            }

            @Override
            public void onDataLoaded(List<Map<String, String>> data, String[] labels, boolean isEmpty) {
                if (!isEmpty) {
                    // On a repeated load, re-putting replaces values in place rather than adding
                    // entries.
                    warehouses.put("全部", 0);
                    for (Map<String, String> map : data) {
                        warehouses.put(map.get("名称"), CommonUtils.toInt(map.get("仓库ID")));
                    }
                    // Reopens the picker when the load came from onActionViewClick.
                    if (runnable != null)  runnable.run();
                } else {
                    if (!initCall) {
                        DialogUtils.showToast(Stock_up.this, "没有供选择的仓库");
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
        // The title comes from the launching intent and is null if the extra is absent.
        titleText = getIntent().getStringExtra("title");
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

                // Needs at least nine column names, which are also the record keys. Index 5 uses
                // the price scale and index 6 the money format.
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
        // Starts with warehouseId 0, so the first page covers all warehouses.
        requestPage();
        loadWarehouses(true, null);
    }

    /**
     * Reads page and warehouseId while building the list, so later changes to page do not affect
     * this request.
     */
    private void requestPage() {
        List<Object> params = new ArrayList<>();
        // Fixed list call 1, where Stock_down sends its callNo field.
        params.add(1);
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
        // Example: with page at 4, this request asks for page 1 and page goes back to 4. The
        // response replaces the head without advancing, so the next load-more asks for page 4.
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
        // An empty map means the background load failed or found nothing, so load now and rerun
        // this method through the runnable.
        if (warehouses.isEmpty()) {
            loadWarehouses(false, this::onActionViewClick);
        }
        else {
            String[] items = new String[warehouses.size()];
            int i = 0;
            int currentIndex = 0;
            for (Map.Entry<String, Integer> entry: warehouses.entrySet()) {
                // Preselects the current filter, falling back to index 0 when no ID matches.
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
                        // Ignores a negative index. Otherwise it swaps the filter to the chosen
                        // label's ID and reloads from page 1 on a cleared list.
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
    public void setKeyName(String keyName) {
        // Only delegates to the base class.
        super.setKeyName(keyName);
    }

    @Override
    public void setColumns(String[] columns) {
        // These are the names that the adapter's bindHolder reads by index.
        adapter.setColumns(columns);
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> data, String[] labels, boolean isEmpty) {
        super.onDataLoaded(data, labels, isEmpty);
        if (!isEmpty) {
            // When false, rows are appended and page advances; when true (set by onRefresh), the
            // leading rows are replaced without advancing.
            if (!adapter.isAddToTop()) {
                page++;
                adapter.addAll(data);
            }
            else adapter.replaceHead(data);
        }
        // Reset even after an empty response, so a refresh that returned nothing does not turn the
        // next load-more into a replace.
        adapter.setAddToTop(false);
    }
}
