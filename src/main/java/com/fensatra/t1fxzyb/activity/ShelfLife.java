/*
 * Shows a paged list of shelf-life records for the current user, 20 rows per request. Tapping a
 * row opens GoodDetail with every column of that row. Load-more appends the next page and advances
 * the page counter. A refresh asks for page 1 again with the adapter's add-to-top flag set, so
 * onDataLoaded hands the rows to replaceHead and leaves the page counter alone. Column names from
 * the data layer go only to the adapter, which uses them both as map keys and as row captions.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.DataAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensatra.light.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import utils.BillUtils;

public class ShelfLife extends BaseListActivity2 {
    /**
     * The next page to request; it starts at 1 and moves up only after an appended, non-empty
     * page.
     */
    private int page = 1;
    private int pageSize = 20;
    private DataAdapter<Map<String, String>> adapter;

    private void loadPage() {
        List<Object> request = new ArrayList<>();
        // Request list: type 7, page size, page number, an empty string parameter, then the user
        // ID.
        request.add(7);
        request.add(pageSize);
        request.add(page);
        request.add("");
        request.add(BaseApplication.getUserID());
        loadingCanceller.requestList(this, request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText = getIntent().getStringExtra("title");
        titleClickable = false;
        actionVisible = false;
        searchLayoutVisible = false;
        adapter = new DataAdapter<Map<String, String>>(this) {
            @Override
            public int getLayoutId() {
                return R.layout.product_detail;
            }

            @Override
            public void bindHolder(ViewHolder holder, int pos) {
                Map<String, String> item = getItem(pos);
                if (item == null) return;
                TextView number = holder.findView(R.id.product_name);
                TextView code = holder.findView(R.id.unit);
                TextView spec = holder.findView(R.id.spec);
                TextView wl = holder.findView(R.id.type);
                TextView count = holder.findView(R.id.number);
                TextView price = holder.findView(R.id.price);
                TextView total=holder.findView(R.id.total_money);
                LinearLayout layout=holder.findView(R.id.goodsinfo);
                // Each row shows three fields as "name:value": column 1, column 0 and column 5.
                // The other views are hidden, so the columns array needs at least six entries.
                number.setText(BillUtils.concatAll(getColumns()[1],":",item.get(getColumns()[1])));
                code.setText(BillUtils.concatAll(getColumns()[0],":",item.get(getColumns()[0])));
                wl.setVisibility(View.GONE);
                count.setText((BillUtils.concatAll(getColumns()[5],":",item.get(getColumns()[5]))));
                price.setVisibility(View.GONE);
                total.setVisibility(View.GONE);
                spec.setVisibility(View.GONE);
                layout.setVisibility(View.GONE);
            }
        };
        loadPage();
    }

    @Override
    public void setColumns(String[] columns) {
        // The base implementation is not called; the columns go only to the adapter.
        adapter.setColumns(columns);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // loadPage builds its request from page right away, so page 1 is asked for and the counter
        // is put back. Example: after two pages, page is 3; refresh requests page 1 and page
        // returns to 3, so the next load-more still asks for page 3.
        int temp = page;
        page = 1;
        adapter.setAddToTop(true);
        loadPage();
        page = temp;
    }

    @Override
    public void loadContent() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void onItemClick(int pos) {
        super.onItemClick(pos);
        Map<String, String> data = adapter.getItem(pos);
        if (data == null) return;
        Intent intent = new Intent(this, GoodDetail.class);
        Bundle bundle = new Bundle();
        // Each column value is stored under its column name, and the name array goes under "type"
        // so GoodDetail can read them back in order.
        for (String column : adapter.getColumns()) {
            bundle.putString(column, data.get(column));
        }
        bundle.putStringArray("type", adapter.getColumns());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        loadPage();
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> result, String[] types, boolean isEmpty) {
        super.onDataLoaded(result, types, isEmpty);
        if (!isEmpty) {
            // Normal loads append the rows and advance the page. Refresh replies go to replaceHead
            // and do not advance it.
            if (!adapter.isAddToTop()) {
                page++;
                adapter.addAll(result);
            }
            else adapter.replaceHead(result);
        }
        // Cleared after every reply, including an empty one, so later loads append again.
        adapter.setAddToTop(false);
    }
}
