/*
 * Shows the sales list for one date, with pull-to-load turned off, an optional name-or-code
 * keyword filter and a footer of running totals. loadData4 sends positional request parameters
 * through the inherited loadingCanceller. The overridden callbacks take the results: setColumns
 * sets the header, and onDataLoaded appends rows and sums two columns into totalSales and
 * totalAmount. Both the filter dialog and resetAdapterState clear the rows and totals before
 * reloading, so the sums are rebuilt from the new results.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.SalesDetailAdapter;

import android.os.Bundle;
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

public class Daily_Sales_List extends BaseListActivity {
    private SalesDetailAdapter salesAdapter;
    /**
     * Sent as the row count in each request.
     */
    private int pageSize = 10;
    private String keyword = "";
    private String reportDate;
    private BigDecimal totalAmount = BigDecimal.ZERO;
    private BigDecimal totalSales = BigDecimal.ZERO;
    /**
     * Comes from the GetType extra; it picks the help text and is passed to both the adapter and
     * the request.
     */
    private int getType = 0;

    /**
     * The parameters are positional: 30, pageSize, keyword, reportDate, the inherited
     * selectedIndex, getType and the user id. No page index is sent, so repeated calls send
     * identical parameters unless the keyword, date or selectedIndex has changed.
     */
    private void loadData4() {
        salesAdapter.setQueryType(selectedIndex);
        List<Object> parameters = new ArrayList<>();
        parameters.add(30);
        parameters.add(pageSize);
        parameters.add(keyword);
        parameters.add(reportDate);
        parameters.add(selectedIndex);
        parameters.add(getType);
        parameters.add(BaseApplication.getUserID());
        loadingCanceller.requestList(this, parameters);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText="销售前十";
        pullLoadEnabled = false;
        salesAdapter = new SalesDetailAdapter(this);
        salesAdapter.setCategory(getIntent().getIntExtra("type", 0));
        // When the "date" extra is missing, it falls back to today's device date formatted with
        // BillUtils.dateFormat.
        reportDate = getIntent().getExtras().getString("date", BillUtils.dateFormat.format(new Date()));
        salesAdapter.setDate(reportDate);
        getType = getIntent().getIntExtra("GetType", 0);
        salesAdapter.setGravity(Gravity.LEFT);
        salesAdapter.setGetType(getType);
        // Types 0 and 1 share the product detail help; values outside 0 to 3 leave helpText
        // untouched here.
        switch (getType) {
            case 0:
                helpText = getString(R.string.product_detal);
                break;
            case 1:
                helpText = getString(R.string.product_detal);
                break;
            case 2:
                helpText = getString(R.string.customer_daily);
                break;
            case 3:
                helpText = getString(R.string.sales_dayly);
                break;
        }

        loadData4();
    }

    @Override
    protected void resetAdapterState() {
       super.resetAdapterState();
       keyword="";
       totalAmount = BigDecimal.ZERO;
       totalSales = BigDecimal.ZERO;
       salesAdapter.clear();
       loadData4();
   }

    @Override
    protected void onFilterClick() {
        super.onFilterClick();
        View filterView = View.inflate(Daily_Sales_List.this, R.layout.listfilter, null);
        TextView textView = (TextView) filterView.findViewById(R.id.textView);
        TextView textView1=(TextView)filterView.findViewById(R.id.textView1);
        textView.setText(BillUtils.concatAll(new String[]{"名称或编码"}));
        EditText accountno = (EditText) filterView.findViewById(R.id.accountno);
        EditText accountname=(EditText) filterView.findViewById(R.id.accountname);
        // Only the first input is used, so the second field and its label are hidden.
        accountname.setVisibility(View.GONE);
        textView1.setVisibility(View.GONE);
        accountno.setHint("输入名称或编码查询");
        AlertDialog.Builder builder = new AlertDialog.Builder(Daily_Sales_List.this);
        builder.setView(filterView);
        builder.setTitle("选择查询");
        // The rows are cleared and the totals zeroed before reloading; otherwise the new results
        // would be added onto the old sums.
        builder.setPositiveButton("确定", (dialog, which) -> {
            salesAdapter.clear();
            keyword = accountno.getText().toString();
            totalAmount = BigDecimal.ZERO;
            totalSales = BigDecimal.ZERO;
            loadData4();
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    @Override
    protected void onLoadMore() {
    super.onLoadMore();
    loadData4();
   }

    @Override
    protected void loadData() {
        salesAdapter.attachListView(listView, true);
        listView.setAdapter(salesAdapter);
    }

    @Override
    public void setColumns(String[] names) {
        super.setColumns(names);
        salesAdapter.updateHeader(names);
    }

    @Override
    public void setKeyName(String keyname) {
        if (salesAdapter.getCount() <= 0) {
            DialogUtils.showToast(this, keyname);
            var array=new SparseArray<String>();
            array.put(0,"");
            array.put(1,CommonUtils.formatMoneyScale(totalAmount,BillUtils.priceScale));
            array.put(2,CommonUtils.formatMoneyDefault(totalSales));
            salesAdapter.updateFooter(array, 3);
        }
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> data, String[] columns, boolean isEmpty) {
        super.onDataLoaded(data, columns, isEmpty);
        // Rows are added and summed only when isEmpty is false. Column 2 is summed into
        // totalSales and column 5 into totalAmount, so results need at least six columns. Example:
        // column 5 values of 1.5 and 2.25 give a footer amount of 3.75 at BillUtils.priceScale.
        if (!isEmpty) {
            for (Map<String, String> r : data) {
                totalSales = totalSales.add(CommonUtils.toBigDecimal(r.get(columns[2])));
                totalAmount = totalAmount.add(CommonUtils.toBigDecimal(r.get(columns[5])));
                salesAdapter.add(r);
            }
        }
        // The footer is rebuilt even for an empty result. Slot 0 is blank, slot 1 is the amount at
        // BillUtils.priceScale and slot 2 is the sales total in the default money format.
        var array=new SparseArray<String>();
        array.put(0,"");
        array.put(1,CommonUtils.formatMoneyScale(totalAmount,BillUtils.priceScale));
        array.put(2,CommonUtils.formatMoneyDefault(totalSales));
        salesAdapter.updateFooter(array, 3);
    }
}
