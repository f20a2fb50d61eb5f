/*
 * Shows the line items of one sales document in a paged XListView, with header text taken from the
 * intent and a footer of running totals. loadOrders builds a positional parameter list and hands
 * it to loadingCanceller.requestList. Results come back through setColumns, onDataLoaded,
 * setKeyName and showErrorMessage. setColumns must run before onDataLoaded, because the totals and
 * customer name are read by columnNames index.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.SpecListAdapter;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.fensatra.light.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.DialogUtils;

import views.XListView;

public class Sales_Order_Detail extends BaseActivity {
    private SpecListAdapter adapter;
    private XListView listView;
    private String keyword = "";
    private int category;

    private String[] columnNames;

    private int pageSize = 20;
    /**
     * Starts at 1 and advances after each non-empty page, so the next loadOrders asks for the
     * following page.
     */
    private int pageNo = 1;
    private int orderType = -1;
    private int queryStatus = 0;
    private int queryType = 0;
    /**
     * Running sums over every page loaded; this class never resets them.
     */
    private BigDecimal totalAmount = BigDecimal.ZERO;
    private BigDecimal totalTax = BigDecimal.ZERO;

    /**
     * The server reads these values by position, so their order must not change: code (119 for
     * category 21, else 31), page size, page, 0, "", now, status, query type, order type, "", user
     * id, keyword.
     */
    private void loadOrders() {
        final List<Object> items = new ArrayList<>();
        if (category == 21) {
            items.add(119);
        } else items.add(31);
        items.add(pageSize);
        items.add(pageNo);
        items.add(0);
        items.add("");
        items.add(new Date());
        items.add(queryStatus);
        items.add(queryType);
        items.add(orderType);
        items.add("");
        items.add(BaseApplication.getUserID());
        items.add(keyword);
        loadingCanceller.requestList(this, items);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleClickable = false;
        actionVisible = true;
        filterVisible = false;
        actionIconRes = R.drawable.helpicon;
        titleText = getIntent().getStringExtra("title");
        // The keyword is both the document number shown in the header and the search key sent by
        // loadOrders.
        keyword = getIntent().getStringExtra("keyword");
        category = getIntent().getIntExtra("category", 0);
        listView = (XListView) findViewById(R.id.listView);
        listView.setFooterDividersEnabled(true);
        listView.setPullRefreshEnable(false);
        final TextView orderNo = (TextView) findViewById(R.id.orderno);
        final TextView ordertype = (TextView) findViewById(R.id.ordertype);
        final TextView orderdate = (TextView) findViewById(R.id.orderdate);
        // Customer name stays blank until onDataLoaded fills it from the first returned row.
        final TextView custName = (TextView) findViewById(R.id.custname);
        final TextView[] headerViews = new TextView[]{orderNo, ordertype, orderdate, custName};
        headerViews[0].setText(String.format("单据编号:%s", keyword));
        headerViews[1].setText(String.format("单据类型:%s", getIntent().getStringExtra("ordertype")));
        headerViews[2].setText(String.format("单据日期:%s", getIntent().getStringExtra("orderdate")));
        listView.setPullLoadEnable(true);
        // Only onRefresh triggers a load; onLoadMore is empty.
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                loadOrders();
            }

            @Override
            public void onLoadMore() {

            }
        });
        adapter = new SpecListAdapter(this);
        queryType = getIntent().getIntExtra("QueryType", 0);
        // For category 19, queryStatus becomes 4 and orderType ends as 6, the last assignment.
        if (getIntent().getIntExtra("category", 0) == 19) {
            queryStatus = 4;
            orderType = 0;
            orderType = 6;
        }
        adapter.attachListView(listView, true);
        listView.setAdapter(adapter);
        loadOrders();
    }

    @Override
    public void showErrorMessage(String msgString) {
        super.showErrorMessage(msgString);
        // Stops both indicators so an error does not leave the list showing a spinner.
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.sales_order_detail);
    }

    @Override
    protected void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onActionViewClick() {
        super.onActionViewClick();
        final View helpView = View.inflate(this, R.layout.helpinfolayout, null);
        final TextView helpinfo = helpView.findViewById(R.id.textView2);
        helpinfo.setText("取自销售单统计联查销售单据明细");
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(helpView);
        builder.show();
    }

    @Override
    public void setColumns(String[] ColumnNames) {
        super.setColumns(ColumnNames);
        // Kept so onDataLoaded can read row values by column position.
        this.columnNames = ColumnNames;
        adapter.updateHeader(ColumnNames);
    }

    @Override
    public void setKeyName(String keyName) {
        // The key name is shown as a toast only when the list has no rows yet.
        if (listView.getCount() < 1) {
            DialogUtils.showToast(this, keyName);
        }
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public void onDataLoaded(List<Map<String, String>> values, String[] template, boolean isEmpty) {
        super.onDataLoaded(values, template, isEmpty);
        // When isEmpty is true nothing is added and pageNo stays put; the footer is redrawn with
        // the existing totals.
        if (!isEmpty) {
            pageNo++;
            for (Map<String, String> map : values) {
                // Sums the values under column names 8 and 15; e.g. page rows of 100.50 and 20
                // under column 8 add 120.50 to totalAmount.
                totalAmount = totalAmount.add(CommonUtils.toBigDecimal(map.get(columnNames[8])));
                totalTax = totalTax.add(CommonUtils.toBigDecimal(map.get(columnNames[15])));
            }
            final TextView custname = findViewById(R.id.custname);
            // Uses the first row of each non-empty page, so a later page replaces the name shown.
            custname.setText(String.format("客户名称:%s", values.get(0).get(columnNames[3])));
            adapter.addAll(values);
        }
        // Footer cell 2 shows the amount at BillUtils.priceScale and cell 4 the tax in the default
        // money format; 5 is passed as updateFooter's second argument.
        final SparseArray<String> array = new SparseArray<>();
        array.put(2, CommonUtils.formatMoneyScale(totalAmount, BillUtils.priceScale));
        array.put(4, CommonUtils.formatMoneyDefault(totalTax));
        adapter.updateFooter(array, 5);
        listView.stopRefresh();
        listView.stopLoadMore();
    }
}
