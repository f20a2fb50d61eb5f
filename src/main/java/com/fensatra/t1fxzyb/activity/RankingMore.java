/*
 * Shows the detail rows behind one ranking entry. A single request loads rows for callNo, and only
 * rows whose date-limit and type columns equal the intent's datelimit and typename are kept. Over
 * the kept rows it sums an amount column and a fee column, then writes the totals into the adapter
 * footer. Which columns are filtered and summed, and how many footer cells are used, depend on
 * callNo and typename.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.RankingAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.DialogUtils;

public class RankingMore extends BaseListActivity {
    private RankingAdapter adapter;
    private String typeName;
    private String dateLimit;

    /**
     * Running totals that accumulate over every onDataLoaded call and are never reset.
     */
    private BigDecimal totalAmount = BigDecimal.ZERO, totalFee = BigDecimal.ZERO;
    private int callNo;

    // 加載數據
    private void requestData() {
        // Arguments are passed positionally: callNo, 5, the current date and the user ID.
        loadingCanceller.requestObjects(this, callNo, 5,
                new Date(), BaseApplication.getUserID());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSelectLayout = false;
        actionVisible = false;
        filterVisible = false;

        Intent intent = getIntent();
        titleText = intent.getStringExtra("title");
        callNo = intent.getIntExtra("callno", 42);
        typeName = intent.getStringExtra("typename");
        dateLimit = intent.getStringExtra("datelimit");
        adapter = new RankingAdapter(this);
        adapter.setColumnDivisor(4);
        adapter.setCategory(callNo);
        adapter.setRankType(typeName);
        requestData();
    }

    @Override
    public void setColumns(String[] columns) {
        super.setColumns(columns);
        adapter.updateHeader(columns);
    }

    @Override
    protected void loadData() {
        adapter.attachListView(listView, true);
        listView.setAdapter(adapter);
    }

    @Override
    public void setKeyName(String keyName) {
        super.setKeyName(keyName);
        // Every key name reported to this screen is also shown to the user as a toast.
        DialogUtils.showToast(this, keyName);
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> data, String[] columns, boolean isEmpty) {
        super.onDataLoaded(data, columns, isEmpty);

        if (!isEmpty) {
            for (Map<String, String> rank : data) {
                // For call 44 the filter uses columns 4 and 5, the amount comes from column 3 and
                // the fee from column 2. Each row must hold values in both filter columns, because
                // equals is called on them.
                if (callNo == 44) {
                    if (rank.get(columns[4]).equals(dateLimit)
                            && rank.get(columns[5]).equals(typeName)) {
                        totalAmount = totalAmount.add(CommonUtils.toBigDecimal(rank.get(columns[3])));
                        totalFee = totalFee.add(CommonUtils.toBigDecimal(rank.get(columns[2])));
                        adapter.add(rank);
                    }
                } else {
                    // For other calls the filter uses columns 0 and 1 and the fee comes from
                    // column 4; the amount comes from column 3 for call 43 and from column 5
                    // otherwise.
                    if (rank.get(columns[0]).equals(dateLimit)
                            && rank.get(columns[1]).equals(typeName)) {
                        if (callNo == 43) {
                            totalAmount = totalAmount.add(CommonUtils.toBigDecimal(rank.get(columns[3])));
                            totalFee = totalFee.add(CommonUtils.toBigDecimal(rank.get(columns[4])));
                        } else {
                            totalAmount = totalAmount.add(CommonUtils.toBigDecimal(rank.get(columns[5])));
                            totalFee = totalFee.add(CommonUtils.toBigDecimal(rank.get(columns[4])));
                        }
                        adapter.add(rank);
                    }
                }
            }
        }
        // 更新底部统计视图
        SparseArray<String> footer = new SparseArray<>();
        // The footer is rebuilt even when the reply is empty, showing the totals so far (zero at
        // the start). Call 42 gets four cells, with the fee at priceScale in cell 2 and the amount
        // in cell 3.
        if (callNo == 42) {
            footer.put(0, "");
            footer.put(1, "");
            footer.put(2, CommonUtils.formatMoneyScale(totalFee, BillUtils.priceScale));
            footer.put(3, CommonUtils.formatMoneyDefault(totalAmount));
            adapter.updateFooter(footer, 4);
        } else {
            // Type names containing 回款 or 欠款 get a two-cell footer with the amount only; other
            // types get three cells, with the fee and then the amount.
            if (typeName.contains("回款")) {
                footer.put(0, "");
                footer.put(1, CommonUtils.formatMoneyDefault(totalAmount));
                adapter.updateFooter(footer, 2);
            } else if (typeName.contains("欠款")) {
                footer.put(0, "");
                footer.put(1, CommonUtils.formatMoneyDefault(totalAmount));
                adapter.updateFooter(footer, 2);
            } else {
                footer.put(0, "");
                footer.put(1, CommonUtils.formatMoneyScale(totalFee, BillUtils.priceScale));
                footer.put(2, CommonUtils.formatMoneyDefault(totalAmount));
                adapter.updateFooter(footer, 3);
            }
        }
    }
}
