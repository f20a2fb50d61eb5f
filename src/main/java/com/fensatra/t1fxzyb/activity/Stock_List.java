/*
 * Shows a paged summary of stock balance amounts as of a date from the intent, defaulting to
 * today, with a running total in the footer. Each page request sends 18, the page size, the page
 * number, the search text hintText, the user id and the date. Loaded rows are appended, pageNo
 * advances, and each row's "金额" value is added to totalAmount. resetAdapterState zeroes all of
 * this before reloading from page 1.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.StockListAdapter2;

import android.os.Bundle;
import android.util.SparseArray;

import com.fensatra.light.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;


public class Stock_List extends BaseListActivity {
    private StockListAdapter2 adapter;
    private int pageSize = 20;
    private int pageNo = 1;
    private String date;
    /**
     * Sum of the amount column over every page loaded since the last reset. For example, two pages
     * totalling 10.50 and 4.25 give 14.75.
     */
    private BigDecimal totalAmount = BigDecimal.ZERO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.showSelectLayout = false;
        this.titleText = "结存金额汇总";
        // 关闭基类方法的日期筛选功能
        this.filterVisible = false;
        // 允许上拉加载
        this.pullLoadEnabled = true;
        adapter = new StockListAdapter2(this);
        // 设置帮助内容
        this.helpText = getString(R.string.stockhelp);

        Bundle bundle = getIntent().getExtras();
        // Falls back to today, formatted with BillUtils.dateFormat, when no date extra is given.
        this.date = bundle.getString("date", BillUtils.dateFormat.format(new Date()));
        // 加载服务端数据的业务代码
        loadStockData();
    }

    @Override
    public void setColumns(String[] columns) {
        super.setColumns(columns);
        adapter.updateHeader(columns);
    }

    // 清空查询条件并重新加载数据
    @Override
    protected void resetAdapterState() {
        super.resetAdapterState();
        adapter.clear();
        this.hintText = "";
        this.pageNo = 1;
        // The total must be zeroed together with the rows, otherwise the footer would keep adding
        // onto the previous results.
        this.totalAmount = BigDecimal.ZERO;
        loadStockData();
    }

    // 上拉加载更多
    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        loadStockData();
    }

    // 重写父类的loadData（）方法
    @Override
    protected void loadData() {
        adapter.attachListView(listView, true);
        listView.setAdapter(adapter);
    }

    private void loadStockData() {
        List<Object> objs = new ArrayList<>();
        objs.add(18);
        objs.add(pageSize);
        objs.add(pageNo);
        objs.add(hintText);
        objs.add(BaseApplication.getUserID());
        objs.add(date);
        loadingCanceller.requestList(Stock_List.this, objs);
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> beans, String[] colNames,
                             boolean isEmpty) {
        super.onDataLoaded(beans, colNames, isEmpty);
        // Only a non-empty page advances pageNo and adds to the total; CommonUtils.toBigDecimal
        // converts each row's amount.
        if (!isEmpty) {
            pageNo++;
            for (Map<String, String> ctx : beans) {
                totalAmount = totalAmount.add(CommonUtils.toBigDecimal(ctx.get("金额")));
            }
            adapter.addAll((Collection) beans);
        }
        // The footer is rebuilt after every response, even an empty page. Position 0 is blank and
        // position 1 is the formatted total, and 2 is passed to updateFooter with them.
        SparseArray<String> footers = new SparseArray<>();
        footers.put(0, "");
        footers.put(1, CommonUtils.formatMoneyDefault(totalAmount));
        adapter.updateFooter(footers, 2);
    }
}
