/*
 * Pages through arrears rows for one customer, whose ID is the intent's keyword, using call 46 and
 * the QueryType passed in the intent. Each non-empty page is appended and advances pageNo. The
 * footer shows running sums of the second and third columns over every page loaded so far.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.SalesOrderAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import utils.CommonUtils;

public class RankingMostArrears extends BaseListActivity {
    private SalesOrderAdapter adapter;
    private String keyword;
    private BigDecimal totalAmount = BigDecimal.ZERO, totalFee = BigDecimal.ZERO;
    private int pageSize = 20;
    private int pageNo = 1;

    private void requestData() {
        // When the keyword does not convert to a positive ID, no request is sent, so the list
        // stays empty and load-more does nothing.
        int customerID = CommonUtils.toInt(keyword);
        if (customerID > 0) {
            List<Object> params = new ArrayList<>();
            // Parameters are positional: call 46, pageSize, pageNo, customer ID, current date,
            // user ID and the query type.
            params.add(46);
            params.add(pageSize);
            params.add(pageNo);
            params.add(customerID);
            params.add(new Date());
            params.add(BaseApplication.getUserID());
            params.add(selectedIndex);

            loadingCanceller.requestList(this, params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filterVisible = false;
        showSelectLayout = false;
        pullLoadEnabled = true;
        Intent intent = getIntent();
        titleText = intent.getStringExtra("title");
        keyword = intent.getStringExtra("keyword");
        // The query type is stored in the inherited selectedIndex, then given to the adapter and
        // sent as the last request parameter.
        selectedIndex = intent.getIntExtra("QueryType", 0);
        adapter = new SalesOrderAdapter(this);
        adapter.setCategory(16);
        adapter.setQueryType(selectedIndex);
        helpText = "取自系统往来单位应收应付统计+往来单位回款统计 ，默认取当天到期的应收数据。" +
                "触击行可以联查到其对应的明细列表";

        requestData();
    }

    @Override
    public void setColumns(String[] columns) {
        super.setColumns(columns);
        adapter.updateHeader(columns);
    }

    @Override
    protected void onFilterClick() {
        super.onFilterClick();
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
    public void onDataLoaded(List<Map<String, String>> data, String[] columns, boolean isEmpty) {
        super.onDataLoaded(data, columns, isEmpty);

        if (!isEmpty) {
            // pageNo advances only on a non-empty page, so an empty reply makes the next load-more
            // repeat the same page.
            ++pageNo;
            for (Map<String, String> arrear : data) {
                // Totals span all loaded pages; for example, pages whose column 1 values sum to
                // 100 and 50 give a footer amount of 150.
                totalAmount = totalAmount.add(CommonUtils.toBigDecimal(arrear.get(columns[1])));
                totalFee = totalFee.add(CommonUtils.toBigDecimal(arrear.get(columns[2])));
            }
            adapter.addAll(data);
        }

        // The footer is rebuilt even after an empty page, which leaves it showing the unchanged
        // totals.
        SparseArray<String> footer = new SparseArray<>();
        footer.put(0, CommonUtils.formatMoneyDefault(totalAmount));
        footer.put(1, CommonUtils.formatMoneyDefault(totalFee));
        adapter.updateFooter(footer, 2);
    }
}
