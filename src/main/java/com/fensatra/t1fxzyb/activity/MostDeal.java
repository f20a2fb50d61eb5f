/*
 * Shows a salesman's deals in an anonymous TableAdapter subclass, in one of two modes chosen by
 * the "salesRank" extra. Normal mode pages through documents with number and type filters and sums
 * count and amount over the loaded rows. Ranking mode queries a date range taken from the intent
 * extras, fixes orderType to 1 and reads its totals from the first returned row. requestData,
 * onLoadMore and onDataLoaded share pageIndex and the totals, and the filter dialog resets both
 * before reloading. The adapter decides which cells show and masks amounts when showAmount is
 * false.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.TableAdapter;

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
 * 经手人成交
 */
public class MostDeal extends BaseListActivity {
    private TableAdapter adapter;

    // 当前页码（注意分页时页码是从1开始的）
    private int pageSize = 20;
    private int pageIndex = 1;
    private int salesmanId = 0;
    private String accountNo = "";
    private int orderType = -1;
    /**
     * Read once from the "QueryType" extra, with a default of 0, and sent only in normal mode.
     */
    private int dealQueryType;
    private String keyword = "";
    /**
     * Set from the "salesRank" extra. It switches the request layout, the way totals are computed
     * and whether the footer shows the amount.
     */
    private boolean salesRankMode = false;
    private BigDecimal totalCount = BigDecimal.ZERO, totalAmount = BigDecimal.ZERO;

    /**
     * 加载数据
     */
    private void requestData() {
        // salesmanId is parsed from keyword on the first call only. A parsed value of 0 makes
        // every later call parse again.
        if (salesmanId == 0) {
            // 从关键字解析经手人ID
            salesmanId = CommonUtils.toInt(keyword);
        }
        // No request is made unless the ID is positive.
        if (salesmanId > 0) {
            List<Object> queryParams = new ArrayList<Object>();
            // 业务排行特殊处理
            if (salesRankMode) {
                // Ranking mode sends 118, then paging, salesman, the "startDate" and "endDate"
                // extras (empty when a key is missing) and the operator. It sends no document
                // number, type or timestamp.
                queryParams.add(118);
                queryParams.add(pageSize);
                queryParams.add(pageIndex);
                queryParams.add(salesmanId); // 经手人
                // 排行时间段
                queryParams.add(getIntent().getExtras().getString("startDate", ""));
                queryParams.add(getIntent().getExtras().getString("endDate", ""));
                queryParams.add(BaseApplication.getUserID()); // 操作员
                loadingCanceller.requestList(this, queryParams);
            } else {
                // Normal mode sends 48 with the values the filter dialog edits, in a fixed order,
                // plus a new Date on each call.
                queryParams.add(48);
                queryParams.add(pageSize);
                queryParams.add(pageIndex);
                queryParams.add(salesmanId); // 经手人
                queryParams.add(accountNo); // 单据编号
                queryParams.add(orderType); // 单据类别
                queryParams.add(dealQueryType); // 查询类别
                queryParams.add(new Date());// 时间戳
                queryParams.add(BaseApplication.getUserID()); // 操作员
                loadingCanceller.requestList(this, queryParams);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSelectLayout = false;
        pullLoadEnabled = true;
        titleText = getIntent().getStringExtra("title");
        keyword = getIntent().getStringExtra("keyword");
        dealQueryType = getIntent().getIntExtra("QueryType", 0);

        salesRankMode = getIntent().getBooleanExtra("salesRank", false);
        // These flags are set before the adapter is built and before the first request. orderType
        // is pinned to 1, although the ranking request itself does not include it.
        if (salesRankMode) {
            orderType = 1;
            filterVisible = false;
            actionVisible = false;
        }
        helpText = "取自系统经营历程，触及行还可以联查到对应的销售单明细";
        totalCount = totalAmount = BigDecimal.ZERO;

        adapter = new TableAdapter(this) {
            @Override
            public void bindRow(RowHolder holder, int position) {
                Map<String, String> row = (Map<String, String>) getItem(position);
                if (row == null) {
                    return;
                }

                // Cells are filled by position in keys. Positions 0 to 3 are shown as plain text
                // and position 4 with BillUtils.priceScale decimals. Position 5 is the deal
                // amount, shown as *** when showAmount is false.
                String[] visibleFields = this.keys;
                boolean hidePrice = !this.showAmount;
                holder.accountNo.setText(row.get(visibleFields[0]));
                holder.accountName.setText(row.get(visibleFields[1]));
                holder.comp.setText(row.get(visibleFields[2]));
                holder.col1.setText(row.get(visibleFields[3]));
                holder.col2.setText(CommonUtils.formatMoneyScale(row.get(visibleFields[4]),
                        BillUtils.priceScale));
                // 成交金额
                holder.col3.setText(hidePrice ? "***" : CommonUtils.formatMoneyDefault(row.get(visibleFields[5])));
                // The three extra row views are hidden because only six fields are bound.
                holder.col4.setVisibility(View.GONE);
                holder.todaySales.setVisibility(View.GONE);
                holder.priceRate.setVisibility(View.GONE);
            }

            @Override
            public void updateHeader(String[] colNames) {
                super.updateHeader(colNames);
                // Header cells 6 and 7 are hidden to match the views hidden in bindRow.
                headerCells[6].setVisibility(View.GONE);
                headerCells[7].setVisibility(View.GONE);
            }

            @Override
            public void updateFooter(SparseArray<String> cellValues, int colStart) {
                // After the base update, cells 2 and 3 are set again from the map, so that cell 3
                // can be masked with *** when amounts are hidden.
                super.updateFooter(cellValues, colStart);
                // 数量/金额累加
                footerCells[2].setText(cellValues.get(2));
                footerCells[3].setText(this.showAmount ? cellValues.get(3) : "***");
            }
        };
        requestData();
    }

    @Override
    protected void onFilterClick() {
        super.onFilterClick();
        // The spinner listener changes orderType before the dialog is confirmed, so the previous
        // value is kept and restored on the cancel button or on dismissal.
        final int previousOrderType = orderType;

        View layout = View.inflate(this, R.layout.listfilter, null);
        TextView[] textViews = {
                (TextView) layout.findViewById(R.id.textView),
                (TextView) layout.findViewById(R.id.textView3)
        };
        EditText accountName = (EditText) layout.findViewById(R.id.accountno);
        LinearLayout ordertype = (LinearLayout) layout.findViewById(R.id.ordertype);
        ((LinearLayout) layout.findViewById(R.id.ordername)).setVisibility(View.GONE);
        // The order-type row is always shown in this dialog, and the ordername row is always
        // hidden.
        ordertype.setVisibility(View.VISIBLE);
        Spinner ordertypeSpinner = (Spinner) layout.findViewById(R.id.spinner);
        textViews[0].setText("单据编号");
        textViews[1].setText("单据类型");
        String[] ordertypeNames = new String[]{"全部", "销售单", "销售退货单", "销售换货单", "零售单"};
        ArrayAdapter<String> ordertypeAdapter = new ArrayAdapter<>(this, R.layout.filterlistitem, R.id.textView, ordertypeNames);
        // 绑定 Adapter到控件
        ordertypeSpinner.setAdapter(ordertypeAdapter);
        // 选中事件
        ordertypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if ("全部".equals(ordertypeAdapter.getItem(position))) {
                    orderType = -1;
                } else {
                    Map<String, Integer> mapBillType = BillUtils.getBillTypeMap();
                    // A name that is not in the bill-type map leaves orderType unchanged.
                    if (mapBillType.containsKey(ordertypeAdapter.getItem(position))) {
                        orderType = mapBillType.get(ordertypeAdapter.getItem(position));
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
            // Totals, page number and rows are cleared before reloading, so the new filter's
            // totals start from zero.
            totalCount = totalAmount = BigDecimal.ZERO;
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
            // The page advances only after a non-empty result, so an empty result makes the next
            // onLoadMore repeat the same page.
            pageIndex += 1;
            // Normal mode adds keys[4] (count) and keys[5] (amount) from every row, so the totals
            // grow page by page. For example, pages whose counts sum to 3 and 2 give a count of 5.
            if (!salesRankMode) {
                for (Map<String, String> row : data) {
                    totalCount = totalCount.add(CommonUtils.toBigDecimal(row.get(keys[4])));
                    totalAmount = totalAmount.add(CommonUtils.toBigDecimal(row.get(keys[5])));
                }
            } else {
                // Ranking mode replaces the totals instead of adding to them. They come from the
                // 合计数量 and 合计成交金额 fields of the page's first row, so each new page overwrites
                // them.
                totalCount = CommonUtils.toBigDecimal(data.get(0).get("合计数量"));
                totalAmount = CommonUtils.toBigDecimal(data.get(0).get("合计成交金额"));
            }
            adapter.addAll(data);
        }

        SparseArray<String> footer = new SparseArray<String>();
        // The count is formatted with priceScale, like the price column. Only cells 2 and 3 are
        // filled, and the adapter's updateFooter rewrites both of them.
        footer.put(2, CommonUtils.formatMoneyScale(totalCount, BillUtils.priceScale));
        footer.put(3, CommonUtils.formatMoneyDefault(totalAmount));
        // Both branches pass the same start column 4. They differ only in whether cell 3 keeps the
        // amount.
        if (!salesRankMode) {
            // 非排行模式下不显示金额合计
            footer.put(3, "");
            adapter.updateFooter(footer, 4);
        } else {
            adapter.updateFooter(footer, 4);
        }
    }
}
