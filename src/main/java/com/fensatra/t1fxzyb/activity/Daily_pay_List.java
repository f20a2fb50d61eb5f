/*
 * Lists payables for one date, 20 rows per page, with a supplier name-or-code filter and a footer
 * of running totals. loadData5 requests the page at pageIndex through loadingCanceller.
 * onDataLoaded appends the rows, adds columns 1 to 3 into the three totals and advances pageIndex,
 * so the next onLoadMore fetches the following page. Confirming the filter returns to page 1 with
 * cleared rows and totals.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.PayDetailAdapter;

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

public class Daily_pay_List extends BaseListActivity {

    private PayDetailAdapter payAdapter;
    private int pageSize = 20;
    private String keyword = "";
    private String reportDate;
    /**
     * 1-based page to request next; it advances only after a non-empty result.
     */
    private int pageIndex = 1;
    private BigDecimal totalPay = BigDecimal.ZERO;
    private BigDecimal totalDiscount = BigDecimal.ZERO;
    private BigDecimal totalPaid = BigDecimal.ZERO;

    /**
     * The parameters are positional: 27, pageSize, pageIndex, keyword, reportDate and the user id.
     */
    private void loadData5() {
        List<Object> parameters = new ArrayList<>();
        parameters.add(27);
        parameters.add(pageSize);
        parameters.add(pageIndex);
        parameters.add(keyword);
        parameters.add(reportDate);
        parameters.add(BaseApplication.getUserID());
        loadingCanceller.requestList(this, parameters);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText="应付日报列表";
        showSelectLayout = false;
        pullLoadEnabled = true;
        payAdapter = new PayDetailAdapter(this);
        // When the "date" extra is missing, it falls back to today's device date formatted with
        // BillUtils.dateFormat.
        reportDate = getIntent().getExtras().getString("date", BillUtils.dateFormat.format(new Date()));
        payAdapter.setDate(reportDate);
        // Category 7 matches the selectedMode that Daily_Report uses when it opens this screen.
        payAdapter.setCategory(7);
        helpText = getString(R.string.daily_pay);
        totalPay = BigDecimal.ZERO;
        totalDiscount = BigDecimal.ZERO;
        totalPaid = BigDecimal.ZERO;
        loadData5();
    }

    @Override
    protected void onFilterClick() {
        super.onFilterClick();
        View filterView = View.inflate(Daily_pay_List.this, R.layout.listfilter, null);
        TextView textView = (TextView) filterView.findViewById(R.id.textView);
        EditText accountno = (EditText) filterView.findViewById(R.id.accountno);
        textView.setText("供应商名或编码");
        accountno.setHint("输入编码或名称查询");
        // Only the keyword input is used, so the second field's row is hidden.
        LinearLayout ordername = (LinearLayout) filterView.findViewById(R.id.ordername);
        ordername.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(Daily_pay_List.this);
        builder.setView(filterView);
        builder.setTitle("选择查询");
        // Resetting pageIndex, the totals and the rows together keeps the new filter's pages and
        // sums from mixing with the old ones.
        builder.setPositiveButton("确定", (dialog, which) -> {
            keyword = accountno.getText().toString();
            pageIndex=1;
            totalPay = BigDecimal.ZERO;
            totalDiscount = BigDecimal.ZERO;
            totalPaid = BigDecimal.ZERO;
            payAdapter.clear();
            loadData5();
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        loadData5();
    }

    @Override
    protected void loadData() {
        payAdapter.attachListView(listView, true);
        listView.setAdapter(payAdapter);
    }

    @Override
    public void setColumns(String[] names) {
        super.setColumns(names);
        payAdapter.updateHeader(names);
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> data, String[] columns, boolean isEmpty) {
        super.onDataLoaded(data, columns, isEmpty);
        // An empty result leaves pageIndex unchanged, so a later load asks for the same page
        // again. For example, rows with column 1 values of 100 and 50.5 raise totalPay by 150.5.
        if (!isEmpty) {
            pageIndex++;
            for (Map<String, String> r : data) {
                totalPay = totalPay.add(CommonUtils.toBigDecimal(r.get(columns[1])));
                totalDiscount = totalDiscount.add(CommonUtils.toBigDecimal(r.get(columns[2])));
                totalPaid = totalPaid.add(CommonUtils.toBigDecimal(r.get(columns[3])));
                payAdapter.add(r);
            }
        }
        // Footer slots 0 to 2 hold pay, discount and paid, each in the default money format.
        var array=new SparseArray<String>();
        array.put(0, CommonUtils.formatMoneyDefault(totalPay));
        array.put(1, CommonUtils.formatMoneyDefault(totalDiscount));
        array.put(2,CommonUtils.formatMoneyDefault(totalPaid));
        payAdapter.updateFooter(array, 3);
    }
}
