/*
 * Shows the daily cost report for one date as a paged table, with a running total in the footer.
 * Each load sends a positional parameter list through the shared list request. onDataLoaded
 * appends the returned rows, adds their fourth column to the total and moves on to the next page.
 * resetAdapterState starts again from page 1 with a zero total. The filter dialog narrows the rows
 * already loaded by exact value match.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.MaskedTableAdapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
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

/**
 * 费用日报统计
 */

public class Cost_Daily_List extends BaseListActivity {
    /**
     * Comes from the "date" intent extra and defaults to today, formatted with
     * BillUtils.dateFormat.
     */
    private String queryDate;
    private MaskedTableAdapter listAdapter;
    private String[] headerNames;
    /**
     * Snapshot of all loaded rows, taken on the first filter; later filters search this full set
     * rather than the filtered view, and a reset clears it.
     */
    private List<Map<String, String>> allItems;
    private String[] filterValues;
    private int pageSize = 20;
    private int pageNumber = 1;
    /**
     * Sum of column index 3 over every loaded page; it is reset to zero only in resetAdapterState.
     */
    private BigDecimal totalAmount = BigDecimal.ZERO;

    /**
     * The list request reads its parameters by position, so the order must not change; pageNumber
     * is advanced by onDataLoaded, not here.
     */
    private void loadDailyList(){
        List<Object> paramlist = new ArrayList<>();
        paramlist.add(36);
        paramlist.add(pageSize);
        paramlist.add(pageNumber);
        paramlist.add(0);
        paramlist.add(queryDate);
        paramlist.add(selectedIndex);
        paramlist.add(BaseApplication.getUserID());
        loadingCanceller.requestList(this, paramlist);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSelectLayout = true;
        pullLoadEnabled = true;
        queryDate = getIntent().getExtras().getString("date",BillUtils.dateFormat.format(new Date()));
        titleText = "费用日报统计";
        filterVisible = false;
        listAdapter = new MaskedTableAdapter(this);
        listAdapter.setCategory(5);
        listAdapter.setGravity(Gravity.LEFT);
        helpText = getString(R.string.cost_daily);
        loadDailyList();
    }

    @Override
    public void setColumns(String[] columns) {
        // The header names are kept because the filter dialog labels its fields with columns 1 and
        // 2.
        super.setColumns(columns);
        headerNames = columns;
        listAdapter.updateHeader(columns);
    }

    @Override
    protected void resetAdapterState() {
        // Resets the total, the page number and the rows before reloading, so page 1 is not
        // appended to the old rows or counted twice in the footer.
        super.resetAdapterState();
        totalAmount = BigDecimal.ZERO;
        pageNumber = 1;
        allItems = null;
        listAdapter.clear();
        loadDailyList();
    }

    @Override
    protected void onFilterClick() {
        super.onFilterClick();
        View view = View.inflate(this, R.layout.listfilter, null);
        TextView textView = (TextView)view.findViewById(R.id.textView);
        TextView textView2 = (TextView)view.findViewById(R.id.textView2);
        EditText editText = (EditText)view.findViewById(R.id.accountno);
        if (null == allItems) {
            allItems = listAdapter.getItems(); }
        String[] column1Values = new String[allItems.size()+1];
        column1Values[0] = "全部";
        for (int i = 1; i<column1Values.length; i++) {
            column1Values[i] = allItems.get(i-1).get(headerNames[1]);
        }
        filterValues = new String[2];
        EditText editText2 = (EditText)view.findViewById(R.id.accountname);
        textView.setText(headerNames[1]);
        textView2.setText(headerNames[2]);

        String[] column2Values = new String[allItems.size()+1];
        column2Values[0] = "全部";
        for (int i = 1; i<column2Values.length; i++) {
            column2Values[i] = allItems.get(i-1).get(headerNames[2]);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setTitle("选择查询");
        // A row is kept only if each non-empty field text equals some value in that row exactly;
        // with "A" and an empty second field, rows holding a value "A" stay, and with both fields
        // empty all rows stay.
        builder.setPositiveButton("确定", (dialog, which) -> {
            filterValues[0] = editText.getText().toString();
            filterValues[1] = editText2.getText().toString();
            List<Map<String,String>> result = new ArrayList<>();
            for (Map<String,String> item : allItems) {
                boolean add = true;
                for (String key : filterValues) {
                    if(!TextUtils.isEmpty(key))
                        add = add&item.containsValue(key); }
                if(add)
                    result.add(item);
            }
            listAdapter.setItems(result);
            listAdapter.notifyDataSetChanged();
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    @Override
    protected void onLoadMore() {
        // Requests the page that pageNumber already points to after the last successful load.
        super.onLoadMore();
        loadDailyList();
    }

    @Override
    protected void loadData() {
        listAdapter.attachListView(listView, true);
        listView.setAdapter(listAdapter);
    }

    @Override
    public void setKeyName(String keyname) {
        super.setKeyName(keyname);
        if (listAdapter.getCount() <= 0)
            DialogUtils.showToast(this, keyname);
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> billItems, String[] columns, boolean isEmpty) {
        super.onDataLoaded(billItems, columns, isEmpty);
        // An empty result leaves pageNumber unchanged, so the next load asks for the same page
        // again; the footer is still refreshed.
        if (!isEmpty) {
            pageNumber += 1;
            for (Map<String, String> item : billItems) {
                totalAmount = totalAmount.add(CommonUtils.toBigDecimal(item.get(columns[3])));
                listAdapter.add(item);
            }
        }
        SparseArray<String> footer = new SparseArray<>();
        // The formatted running total goes into footer column 1.
        footer.put(1, CommonUtils.formatMoneyDefault(totalAmount));
        listAdapter.updateFooter(footer, 2);
    }
}
