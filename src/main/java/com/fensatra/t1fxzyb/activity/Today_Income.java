/*
 * Shows a paged list for a date, defaulting to today, with a footer holding the running total of
 * the second column. Callno 19, the default, selects the income help text; any other value selects
 * the pay help text. Each request sends the call type, page size, page, keyword, customer code,
 * order number, date, selectedIndex and user id. Each non-empty page advances page and adds to
 * totalAmount. Reset and filter both clear the adapter, return to page 1 and zero the total before
 * reloading.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.StockListAdapter2;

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

public class Today_Income extends BaseListActivity {
    private int pageSize = 20;
    /**
     * Next page to request, starting at 1.
     */
    private int page = 1;
    private StockListAdapter2 adapter;
    private String customerCode = "";
    private String keyword = "";
    private String orderNo = "";
    private int callType = 19;
    /**
     * Sum of column 1 over all loaded rows. It must be zeroed whenever the adapter is cleared, or
     * the footer would count rows twice.
     */
    private BigDecimal totalAmount = BigDecimal.ZERO;
    private String date;

    @Override
    protected void loadData() {
        adapter.attachListView(listView, true);
        listView.setAdapter(adapter);
    }

    @Override
    public void setColumns(String[] columns) {
        super.setColumns(columns);
        adapter.updateHeader(columns);
    }

    private void loadList() {
        List<Object> args = new ArrayList<>();
        args.add(callType);
        args.add(pageSize);
        args.add(page);
        args.add(keyword);
        args.add(customerCode);
        args.add(orderNo);
        args.add(date);
        args.add(selectedIndex);
        args.add(BaseApplication.getUserID());
        loadingCanceller.requestList(this, args);
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> data, String[] columns, boolean isEmpty) {
        super.onDataLoaded(data, columns, isEmpty);
        if (!isEmpty) {
            page++;
            for (Map<String, String> item : data) {
                totalAmount = totalAmount.add(CommonUtils.toBigDecimal(item.get(columns[1])));
            }
            adapter.addAll(data);
        }

        SparseArray<String> pairs = new SparseArray<>();
        pairs.put(0, "");
        pairs.put(1, CommonUtils.formatMoneyDefault(totalAmount));
        adapter.updateFooter(pairs, 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pullLoadEnabled = true;
        titleText = getIntent().getStringExtra("title");
        callType = getIntent().getIntExtra("Callno", 19);
        // getExtras() is dereferenced directly, so the starting intent must carry extras.
        date = getIntent().getExtras().getString("date", BillUtils.dateFormat.format(new Date()));

        adapter = new StockListAdapter2(this);

        if (callType == 19) {
            helpText = getString(R.string.today_incom);
        } else {
            helpText = getString(R.string.today_pay);
        }

        totalAmount = BigDecimal.ZERO;
        loadList();
    }

    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        loadList();
    }

    @Override
    protected void resetAdapterState() {
        // Unlike the filter dialog, a reset also clears the customer code and order number.
        super.resetAdapterState();
        adapter.clear();
        page = 1;
        keyword = "";
        customerCode = "";
        orderNo = "";
        totalAmount = BigDecimal.ZERO;
        loadList();
    }

    @Override
    protected void onFilterClick() {
        super.onFilterClick();
        View view = View.inflate(Today_Income.this, R.layout.listfilter, null);

        TextView tv = view.findViewById(R.id.textView);
        final EditText accountNo = view.findViewById(R.id.accountno);
        tv.setText("名称或编码");
        accountNo.setHint("输入客户名称查询");
        LinearLayout ordername = view.findViewById(R.id.ordername);
        ordername.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(Today_Income.this);
        // Keeps the customer code and order number, replaces only the keyword, and reloads from
        // page 1.
        builder.setView(view).setPositiveButton("确定", (dialog, which) -> {
            page = 1;
            adapter.clear();
            totalAmount = BigDecimal.ZERO;
            keyword = accountNo.getText().toString();
            loadList();
        }).setTitle("选择查询").setNegativeButton("取消", null);
        builder.show();
    }

}
