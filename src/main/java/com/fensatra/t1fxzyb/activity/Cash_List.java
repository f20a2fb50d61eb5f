/*
 * Lists paged rows for request code callNo, 16 unless the "Callno" extra overrides it, for one
 * date that defaults to today. Rows can be filtered by a search text, and five amount columns are
 * totalled into the footer. Each non-empty page advances pageNo and adds its amounts to running
 * sums. A reset or a new filter clears the rows, the sums and paging, then fetches page 1 again.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.OrderListAdapter;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fensatra.light.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.DialogUtils;

public class Cash_List extends BaseListActivity {
    private int pageSize = 20;
    private int pageNo = 1;
    /**
     * Taken from the "date" extra when given; otherwise it is today's date in
     * BillUtils.dateFormat.
     */
    private String queryDate;
    private int callNo = 16;
    /**
     * The sums cover only the rows loaded so far, across pages, and are zeroed wherever paging
     * restarts.
     */
    private BigDecimal sum1 = BigDecimal.ZERO;
    private BigDecimal sum2 = BigDecimal.ZERO;
    private BigDecimal sum3 = BigDecimal.ZERO;
    private BigDecimal sum4 = BigDecimal.ZERO;
    private BigDecimal sum5 = BigDecimal.ZERO;
    private OrderListAdapter orderAdapter;

    /**
     * The request parameters are positional. hintText carries the search text, and selectedIndex
     * comes from the base list activity.
     */
    private void fetchData() {
        List<Object> params = new ArrayList<>();
        params.add(callNo);
        params.add(pageSize);
        params.add(pageNo);
        params.add(hintText);
        params.add(queryDate);
        params.add(selectedIndex);
        params.add(BaseApplication.getUserID());
        loadingCanceller.requestList(this, params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callNo = getIntent().getIntExtra("Callno", 16);
        queryDate = getIntent().getStringExtra("date");
        if (queryDate == null) {
            queryDate = BillUtils.dateFormat.format(new Date());
        }
        pullLoadEnabled = true;
        titleText = getString(R.string.cash_list_title);
        orderAdapter = new OrderListAdapter(this);
        orderAdapter.setCategory(1);
        helpText = getString(R.string.cashhelp);
        fetchData();
    }

    @Override
    protected void resetAdapterState() {
        super.resetAdapterState();
        orderAdapter.clear();
        hintText = "";
        pageNo = 1;
        sum1 = sum2 = sum3 = sum4 = sum5 = BigDecimal.ZERO;
        fetchData();
    }

    @Override
    protected void onFilterClick() {
        super.onFilterClick();
        View dialogView = View.inflate(this, R.layout.listfilter, null);
        TextView titleView = (TextView) dialogView.findViewById(R.id.textView);
        EditText searchField = (EditText) dialogView.findViewById(R.id.accountno);
        titleView.setText("账户名或编码");
        searchField.setHint("输入编码或名称查询");
        LinearLayout orderName = (LinearLayout) dialogView.findViewById(R.id.ordername);
        orderName.setVisibility(View.GONE);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setTitle("选择查询");
        // The new search text replaces the old one, and paging and totals restart so the footer
        // matches the filtered rows.
        builder.setPositiveButton("确定", (dialog, which) -> {
            orderAdapter.clear();
            pageNo = 1;
            sum1 = sum2 = sum3 = sum4 = sum5 = BigDecimal.ZERO;
            hintText = searchField.getText().toString();
            fetchData();
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        fetchData();
    }

    @Override
    protected void loadData() {
        orderAdapter.attachListView(listView, true);
        listView.setAdapter(orderAdapter);
    }

    @Override
    public void setColumns(String[] columns) {
        super.setColumns(columns);
        orderAdapter.updateHeader(columns);
    }

    @Override
    public void setKeyName(String value) {
        super.setKeyName(value);
        // The message appears as a toast only while the list has no rows.
        if (orderAdapter.getCount() <= 0) {
            DialogUtils.showToast(this, value);
        }
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> data, String[] dataColumns, boolean isEmpty) {
        super.onDataLoaded(data, dataColumns, isEmpty);
        // A non-empty page must have at least seven columns. For example, two rows whose column 2
        // values are 10.50 and 4.50 add 15.00 to sum1.
        if (!isEmpty) {
            pageNo++;
            // columns 2..6 hold the amounts summed into the footer
            for (Map<String, String> item : data) {
                sum1 = sum1.add(CommonUtils.toBigDecimal(item.get(dataColumns[2])));
                sum2 = sum2.add(CommonUtils.toBigDecimal(item.get(dataColumns[3])));
                sum3 = sum3.add(CommonUtils.toBigDecimal(item.get(dataColumns[4])));
                sum4 = sum4.add(CommonUtils.toBigDecimal(item.get(dataColumns[5])));
                sum5 = sum5.add(CommonUtils.toBigDecimal(item.get(dataColumns[6])));
                orderAdapter.add(item);
            }
        }
        // The footer is rebuilt even for an empty page, so it shows the unchanged running totals.
        SparseArray<String> totals = new SparseArray<>();
        totals.put(0, CommonUtils.formatMoneyDefault(sum1));
        totals.put(1, CommonUtils.formatMoneyDefault(sum2));
        totals.put(2, CommonUtils.formatMoneyDefault(sum3));
        totals.put(3, CommonUtils.formatMoneyDefault(sum4));
        totals.put(4, CommonUtils.formatMoneyDefault(sum5));
        // Footer slots 0 to 4 receive sum1 to sum5 in order, and the count 5 is passed along with
        // them.
        orderAdapter.updateFooter(totals, 5);
    }
}
