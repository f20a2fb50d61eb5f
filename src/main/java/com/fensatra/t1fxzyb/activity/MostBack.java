/*
 * Shows a paged list of documents for one salesman through a SalesOrderAdapter; the salesman ID is
 * parsed from the "keyword" extra. requestData sends the query for the current pageIndex, and
 * onLoadMore simply calls it again. onDataLoaded advances the page, adds the rows, keeps running
 * totals and rebuilds the footer. The filter dialog changes document number and type, then resets
 * totals, page and adapter before reloading. reportType 19 switches the help text and adds a
 * commission total to the footer.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.SalesOrderAdapter;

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

/**
 * 经手人回款
 */
public class MostBack extends BaseListActivity {
    private SalesOrderAdapter adapter;

    // 当前页码（注意分页时页码是从1开始的）
    private int pageSize = 20;
    private int pageIndex = 1;
    private int reportType = 0;
    private int salesmanId = 0;
    private String accountNo = "";
    /**
     * -1 is the value the filter dialog assigns when 全部 is chosen.
     */
    private int orderType = -1;
    private int queryType = 0;
    private String keyword = "";
    /**
     * Overwritten in onCreate from the "callno" extra, which also defaults to 50, and sent as the
     * first query value.
     */
    private int rowLimit = 50;
    /**
     * Running totals over all pages loaded since the last filter reset. onDataLoaded adds to them,
     * and the filter's confirm button sets them back to zero.
     */
    private BigDecimal totalCommission = BigDecimal.ZERO, totalAmount = BigDecimal.ZERO;

    /**
     * 加载数据
     */
    private void requestData() {
        // The ID is resolved once: the first call parses keyword, and later calls skip this block
        // because salesmanId is then non-zero. The exception is when parsing yielded 0, in which
        // case every call parses again.
        if (salesmanId == 0) {
            // 从关键字解析经手人ID
            salesmanId = CommonUtils.toInt(keyword);
            // 获取查询类型
            queryType = getIntent().getIntExtra("QueryType", 0);
        }
        // A non-positive ID sends no request, so nothing is loaded.
        if (salesmanId > 0) {
            // Values are added in a fixed order, so inserting or moving one shifts every value
            // after it in the request. The Date is a fresh timestamp on each call.
            List<Object> queryParams = new ArrayList<Object>();
            queryParams.add(rowLimit);
            queryParams.add(pageSize);
            queryParams.add(pageIndex);
            queryParams.add(salesmanId); // 经手人
            queryParams.add(accountNo); // 单据编号
            queryParams.add(orderType); // 单据类别
            queryParams.add(queryType); // 查询类别
            queryParams.add(new Date());// 时间戳
            queryParams.add(BaseApplication.getUserID()); // 操作员
            loadingCanceller.requestList(this, queryParams);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText = getIntent().getStringExtra("title");
        showSelectLayout = false;
        filterVisible = true;
        titleClickable = false;
        pullLoadEnabled = true;
        // reportType is passed to the adapter and also decides the help text, the footer's
        // commission cell (19) and the order-type filter row (20).
        reportType = getIntent().getIntExtra("type", 0);
        keyword = getIntent().getStringExtra("keyword");
        rowLimit = getIntent().getIntExtra("callno", 50);
        queryType = getIntent().getIntExtra("QueryType", 0);

        adapter = new SalesOrderAdapter(this);
        adapter.setCategory(reportType);
        adapter.setQueryType(queryType);
        if (reportType == 19) {
            helpText = "取自系统订单查询报表，触及行可以联查到其对应的销售订单明细";
        } else {
            helpText = "取自系统经手人回款，默认取当月回款最多的业务员单据。";
        }
        // The first page is requested only after the adapter exists, because onDataLoaded adds the
        // returned rows to it.
        requestData();
    }

    @Override
    protected void onFilterClick() {
        super.onFilterClick();
        // The spinner listener writes orderType as soon as an item is picked, before the dialog is
        // confirmed. The old value is therefore kept here and restored on the cancel button or on
        // dismissal.
        final int previousOrderType = orderType;

        View layout = View.inflate(this, R.layout.listfilter, null);
        TextView[] textViews = {
                (TextView) layout.findViewById(R.id.textView1),
                (TextView) layout.findViewById(R.id.textView3)
        };
        EditText accountName = (EditText) layout.findViewById(R.id.accountname);
        Spinner spinner = (Spinner) layout.findViewById(R.id.spinner);
        textViews[0].setText("单据编号");
        textViews[1].setText("单据类型");
        ((LinearLayout) layout.findViewById(R.id.orderno)).setVisibility(View.GONE);
        if (reportType == 20) {
            ((LinearLayout) layout.findViewById(R.id.ordertype)).setVisibility(View.VISIBLE);
        }
        String[] orderTypes = new String[]{"全部", "销售单", "销售退货单", "销售换货单", "零售单"};
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                this, R.layout.filterlistitem, R.id.textView, orderTypes);
        // 绑定 Adapter到控件
        spinner.setAdapter(arrayAdapter);
        // 获取单据类型（中文到数字的映射）
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 选择全部，单据类型赋值-1
                if ("全部".equals(arrayAdapter.getItem(position))) {
                    orderType = -1;
                } else {
                    // A name missing from the bill-type map leaves orderType at its previous
                    // value.
                    Map<String, Integer> mapBillType = BillUtils.getBillTypeMap();
                    if (mapBillType.containsKey(arrayAdapter.getItem(position))) {
                        orderType = mapBillType.get(arrayAdapter.getItem(position));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setTitle("选择查询");
        builder.setPositiveButton("确定", (dialog, which) -> {
            accountNo = accountName.getText().toString();
            // Totals, page number and rows are reset before reloading, so the new filter's results
            // are not added to the old ones.
            totalCommission = totalAmount = BigDecimal.ZERO;
            pageIndex = 1; // 重置页码
            adapter.clear();
            requestData();
        });
        builder.setNegativeButton("取消", (dialog1, which) -> orderType = previousOrderType);
        builder.setOnCancelListener(dialog1 -> orderType = previousOrderType);
        builder.show();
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
    public void setColumns(String[] columns) {
        super.setColumns(columns);
        adapter.updateHeader(columns);
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> data, String[] keys, boolean isEmpty) {
        super.onDataLoaded(data, keys, isEmpty);
        // 累加数量/金额
        if (!isEmpty) {
            // The page advances only after a non-empty result, so after an empty page the next
            // onLoadMore asks for the same page again.
            pageIndex += 1;
            // Column positions depend on the report type. For 19, keys[3] is commission and
            // keys[4] is amount; otherwise keys[2] is amount. For example, rows holding 100 and
            // 50.5 in keys[2] raise totalAmount by 150.5.
            for (Map<String, String> row : data) {
                // 订单查询报表
                if (reportType == 19) {
                    totalCommission = totalCommission.add(CommonUtils.toBigDecimal(row.get(keys[3])));
                    totalAmount = totalAmount.add(CommonUtils.toBigDecimal(row.get(keys[4])));
                } else {
                    totalAmount = totalAmount.add(CommonUtils.toBigDecimal(row.get(keys[2])));
                }
            }
            adapter.addAll(data);
        }

        // Footer cells 0 and 1 are blank. Cell 2 carries the commission at BillUtils.priceScale
        // only for report 19, and cell 3 holds the running amount. The footer is rebuilt even for
        // an empty page, so the totals stay visible.
        SparseArray<String> footer = new SparseArray<String>();
        footer.put(0, "");
        footer.put(1, "");
        if (reportType == 19) {
            footer.put(2, CommonUtils.formatMoneyScale(totalCommission,
                    BillUtils.priceScale));
        } else {
            footer.put(2, "");
        }
        footer.put(3, CommonUtils.formatMoneyDefault(totalAmount));
        adapter.updateFooter(footer, 4);
    }
}
