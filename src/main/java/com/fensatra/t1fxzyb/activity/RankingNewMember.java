/*
 * Lists member rows page by page using call 47 and the query type from the intent. Each non-empty
 * page is appended to the adapter and moves pageNo to the next page.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.SalesOrderAdapter;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RankingNewMember extends BaseListActivity {
    private SalesOrderAdapter adapter;
    private int pageSize = 20;
    private int pageNo = 1;

    private void requestData() {
        // Parameters are positional: call 47, pageSize, pageNo, current date, user ID and the
        // query type.
        List<Object> params = new ArrayList<Object>();
        params.add(47);
        params.add(pageSize);
        params.add(pageNo);
        params.add(new Date());
        params.add(BaseApplication.getUserID());
        params.add(selectedIndex);

        loadingCanceller.requestList(this, params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionVisible = true;
        filterVisible = false;
        showSelectLayout = false;
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        titleText = title;
        selectedIndex = intent.getIntExtra("QueryType", 0);
        adapter = new SalesOrderAdapter(this);
        adapter.setCategory(17);
        helpText="会员查询";
        requestData();
    }

    @Override
    public void setColumns(String[] columns) {
        super.setColumns(columns);
        adapter.updateHeader(columns);
    }

    @Override
    protected void loadData() {
        adapter.attachListView(listView, false);
        listView.setAdapter(adapter);
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> data, String[] columns, boolean isEmpty) {
        super.onDataLoaded(data, columns, isEmpty);

        if (!isEmpty) {
            // An empty page leaves pageNo unchanged, so the next request asks for the same page
            // again.
            ++pageNo;
            adapter.addAll(data);
        }
    }
}
