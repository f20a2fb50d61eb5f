/*
 * Shows a paged daily income report as a table and keeps a running total of one column for the
 * footer. Each request carries the current pageIndex, onDataLoaded appends the rows, adds to the
 * total and moves to the next page, and onLoadMore asks for that page. resetAdapterState zeroes
 * the total, returns to page 1, empties the adapter and requests again, so the footer only ever
 * counts the rows on screen.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.MaskedTableAdapter;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;

import com.fensatra.light.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import utils.CommonUtils;
import utils.BillUtils;

/**
 * 收入日报列表
 */
public class Income_List extends BaseListActivity {

    private String date;
    private int pageSize = 20;
    private int pageIndex = 1;
    private int queryType = 0;
    /**
     * Sum of the header[3] column over every row loaded since the last reset.
     */
    private BigDecimal total = BigDecimal.ZERO;
    private MaskedTableAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSelectLayout = true;
        pullLoadEnabled = true;
        titleText = "收入日报统计";
        filterVisible = false;
        // Falls back to today's date, formatted with BillUtils.dateFormat, when no date extra was
        // passed.
        date = getIntent().getExtras().getString("date", BillUtils.dateFormat.format(new Date()));
        adapter = new MaskedTableAdapter(this);
        adapter.setGravity(Gravity.LEFT);
        helpText = getString(R.string.income_daily);
        requestData();
    }

    private void requestData() {
        // Entries carry no names, only their position in this list, so this order must be kept;
        // selectedIndex comes from the base list activity.
        List<Object> request = new ArrayList<>();
        request.add(39);
        request.add(pageSize);
        request.add(pageIndex);
        request.add(queryType);
        request.add(date);
        request.add(selectedIndex);
        request.add(BaseApplication.getUserID());
        loadingCanceller.requestList(this, request);
    }

    @Override
    public void setColumns(String[] heads) {
        super.setColumns(heads);
        adapter.updateHeader(heads);
    }

    @Override
    protected void resetAdapterState() {
        super.resetAdapterState();
        total = BigDecimal.ZERO;
        pageIndex = 1;
        adapter.clear();
        requestData();
    }

    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        requestData();
    }

    @Override
    protected void loadData() {
        adapter.attachListView(listView, true);
        listView.setAdapter(adapter);
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> result, String[] header, boolean isEmpty) {
        super.onDataLoaded(result, header, isEmpty);
        if (!isEmpty) {
            // Only a non-empty page advances pageIndex, so after an empty reply the next load-more
            // asks for the same page again.
            pageIndex++;
            for (Map<String, String> map : result) {
                // Example: rows holding 10.50 and 4.50 in header[3] take total from 0 to 15.00.
                total = total.add(CommonUtils.toBigDecimal(map.get(header[3])));
                adapter.add(map);
            }
        }
        SparseArray<String> footers = new SparseArray<>();
        // The total is placed under column 1; the 2 is passed to updateFooter together with the
        // map.
        footers.put(1, CommonUtils.formatMoneyDefault(total));
        adapter.updateFooter(footers, 2);
    }
}
