/*
 * Lists the day's sale or purchase bills page by page, picked by the "Callno" extra, with running
 * totals in a footer. loadData10 packs the current filter and paging fields into a request list
 * and hands it to loadingCanceller. onDataLoaded appends each page, advances pageIndex and adds
 * its amount and quantity to the totals. A reset or a confirmed filter clears the rows, zeroes the
 * totals and returns to page 1 before requesting again, while load-more just requests the next
 * page. partnerId holds the bill-type filter from the dialog spinner.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.AmountListAdapter;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

public class Today_Sale_Pur extends BaseListActivity {

    private AmountListAdapter adapter;
    private int pageSize = 20;
    private int pageIndex = 1;
    private String orderNo = "";
    private String accountNo = "";
    private String accountName = "";
    private String date;
    // 21 = 销售单, 22 = 进货单
    private int callNo = 21;
    private BigDecimal totalAmount = BigDecimal.ZERO;
    private BigDecimal totalQuantity = BigDecimal.ZERO;
    private int partnerId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pullLoadEnabled = true;
        titleText = getIntent().getStringExtra("title");
        callNo = getIntent().getIntExtra("Callno", 21);
        // The date extra falls back to today, formatted with BillUtils.dateFormat.
        date = getIntent().getExtras().getString("date", BillUtils.dateFormat.format(new Date()));
        adapter = new AmountListAdapter(this);
        adapter.setCategory(callNo);
        helpText = getString(R.string.today_sales);

        if (callNo == 22) {
            partnerId = -1;
        }

        loadData10();
    }

    @Override
    protected void resetAdapterState() {
        super.resetAdapterState();
        adapter.clear();
        totalAmount = BigDecimal.ZERO;
        totalQuantity = BigDecimal.ZERO;
        accountNo = "";
        pageIndex = 1;
        orderNo = "";
        accountName = "";
        loadData10();
    }

    @Override
    protected void onFilterClick() {
        super.onFilterClick();
        // The spinner changes partnerId as soon as an item is picked, before the dialog is
        // confirmed, so the old value is kept here for cancel and the negative button to restore.
        final int previousPartnerId = partnerId;
        View filterview = View.inflate(this, R.layout.listfilter, null);

        TextView[] arrayTextview = new TextView[4];
        arrayTextview[0] = (TextView) filterview.findViewById(R.id.textView);
        arrayTextview[1] = (TextView) filterview.findViewById(R.id.textView1);
        arrayTextview[2] = (TextView) filterview.findViewById(R.id.textView2);
        arrayTextview[3] = (TextView) filterview.findViewById(R.id.textView3);

        arrayTextview[0].setText("客户名称");
        arrayTextview[1].setText("经手人");
        arrayTextview[2].setText("单据编号");
        arrayTextview[3].setText("单据类型");

        final EditText etnum = (EditText) filterview.findViewById(R.id.accountno);
        final EditText etName = (EditText) filterview.findViewById(R.id.accountname);
        final EditText etNumber = (EditText) filterview.findViewById(R.id.ordersno);
        LinearLayout llEmployees = (LinearLayout) filterview.findViewById(R.id.clerk);
        LinearLayout llType = (LinearLayout) filterview.findViewById(R.id.ordertype);
        llType.setVisibility(View.VISIBLE);
        llEmployees.setVisibility(View.VISIBLE);

        Spinner spinner = (Spinner) filterview.findViewById(R.id.spinner);
        final ArrayAdapter spinnerAdapter;
        // Sales lists offer a retail option that purchase lists do not.
        if (callNo == 21) {
            String[] dataList = {"全部", "销售单", "销售退货单", "销售换货单", "零售单"};
            spinnerAdapter = new ArrayAdapter(this, R.layout.filterlistitem, R.id.textView, dataList);
        } else {
            String[] dataList = {"全部", "进货单", "进货退货单", "进货换货单"};
            spinnerAdapter = new ArrayAdapter(this, R.layout.filterlistitem, R.id.textView, dataList);
        }
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For purchase lists "全部" clears the filter to -1. Otherwise the label is looked
                // up in the bill type map, and a label not in the map leaves partnerId as it was,
                // including "全部" on sales lists.
                if (callNo != 21 && "全部".equals(spinnerAdapter.getItem(position))) {
                    partnerId = -1;
                } else {
                    Map<String, Integer> billTypeMap = BillUtils.getBillTypeMap();
                    if (billTypeMap.containsKey(spinnerAdapter.getItem(position))) {
                        partnerId = billTypeMap.get(spinnerAdapter.getItem(position));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(filterview);
        // partnerId is already set by the spinner, so confirming only reads the text fields. The
        // totals must be zeroed and the page set back to 1 here, because onDataLoaded keeps adding
        // to them.
        builder.setPositiveButton("确定", (dialog, which) -> {
            adapter.clear();
            adapter.notifyDataSetChanged();

            accountNo = etnum.getText().toString();
            accountName = etName.getText().toString();
            orderNo = etNumber.getText().toString();
            totalAmount = BigDecimal.ZERO;
            totalQuantity = BigDecimal.ZERO;
            pageIndex = 1;
            loadData10();
        });
        builder.setNegativeButton("取消", (dialog1, which) -> partnerId = previousPartnerId);
        // Dismissing the dialog by back or outside touch restores the filter the same way as the
        // negative button.
        builder.setOnCancelListener(dialog1 -> partnerId = previousPartnerId);
        builder.show();
    }

    /**
     * pageIndex was already advanced by the last non-empty load, so this requests the following
     * page.
     */
    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        loadData10();
    }

    @Override
    protected void loadData() {
        adapter.attachListView(listView, true);
        listView.setAdapter(adapter);
    }

    @Override
    public void setColumns(String[] column) {
        super.setColumns(column);
        adapter.updateHeader(column);
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> data, String[] column, boolean isEmpty) {
        super.onDataLoaded(data, column, isEmpty);

        // 累加本次加载数据的总金额与总数量
        if (!isEmpty) {
            // An empty page does not advance pageIndex, so the next load-more asks for the same
            // page again.
            pageIndex++;
            for (Map<String, String> map : data) {
                // The totals read the amount from column 5 and the quantity from column 6. For
                // example, a page whose column-5 values convert to 10.5 and 4 raises a running
                // amount of 100 to 114.5.
                totalAmount = totalAmount.add(CommonUtils.toBigDecimal(map.get(column[5])));
                totalQuantity = totalQuantity.add(CommonUtils.toBigDecimal(map.get(column[6])));
            }
            adapter.addAll(data);
        }

        // 底部显示总金额与总数量
        SparseArray<String> sparseArray = new SparseArray<>();
        // The footer is rebuilt even for an empty page, so it still shows the totals gathered so
        // far. The amount is formatted to BillUtils.priceScale places and the quantity with the
        // default money format.
        sparseArray.put(3, CommonUtils.formatMoneyScale(totalAmount, BillUtils.priceScale));
        sparseArray.put(4, CommonUtils.formatMoneyDefault(totalQuantity));
        adapter.updateFooter(sparseArray, 5);
    }

    /* 发送请求的访问服务器数据 */
    private void loadData10() {
        // Parameters travel by position only, so inserting or reordering an entry shifts every
        // entry after it. selectedIndex is inherited from the base list activity.
        List<Object> list = new ArrayList<>();
        list.add(callNo);               //接口编号
        list.add(pageSize);
        list.add(pageIndex);
        list.add(accountNo);            //客户编号
        list.add(orderNo);              //单据编号
        list.add(accountName);          //客户名称
        list.add(date);                 //日期
        list.add(selectedIndex);        //选项
        list.add(BaseApplication.getUserID());
        list.add(partnerId);
        loadingCanceller.requestList(this, list);
    }
}
