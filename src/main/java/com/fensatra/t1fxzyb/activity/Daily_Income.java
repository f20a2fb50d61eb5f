/*
 * Shows a paged list of receivable figures for one date, narrowed by an optional keyword. onCreate
 * takes the date from the intent extras and sends the first request through loadData2. Each result
 * comes back in onDataLoaded, which appends the rows, adds columns 1 to 3 into three running
 * totals and redraws the footer from those totals. The fields page, keyword and the totals are
 * shared across calls. The filter dialog sets page back to 1, zeroes the totals and clears the
 * rows before it reloads, and onLoadMore relies on onDataLoaded having already advanced page.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.PayDetailAdapter;

import android.os.Bundle;
import android.util.SparseArray;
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
 *  应收日报统计
 */
public class Daily_Income extends BaseListActivity {
    private PayDetailAdapter adapter;
    private int pageSize = 20;
    private String date, keyword = "";
    private int page = 1;
    private BigDecimal totalReceivable = BigDecimal.ZERO,totalReceived = BigDecimal.ZERO,totalBalance = BigDecimal.ZERO;
    /**
     * Builds a positional parameter list in a fixed order: request code 24, page size, page
     * number, keyword, date and user id. It hands the list to loadingCanceller, and the replies
     * return through setColumns and onDataLoaded.
     */
    private void loadData2() {
        List<Object> params = new ArrayList<>();
        params.add(24);
        params.add(pageSize);
        params.add(page);
        params.add(keyword);
        params.add(date);
        params.add(BaseApplication.getUserID());
        loadingCanceller.requestList(this,params);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSelectLayout = false;
        titleText = "应收日报统计";
        pullLoadEnabled = true;
        // If there is no date extra, today's date is formatted with BillUtils.dateFormat. The same
        // string goes to the adapter and into every request.
        date = getIntent().getExtras().getString("date", BillUtils.dateFormat.format(new Date()));
        adapter = new PayDetailAdapter(this);
        adapter.setDate(date);
        adapter.setCategory(6);
        totalReceivable = BigDecimal.ZERO;totalReceived = BigDecimal.ZERO;totalBalance = BigDecimal.ZERO;
        helpText = getString(R.string.daily_incom);
        // Requests page 1 with the empty keyword, so the first load is not filtered.
        loadData2();

    }
    @Override
    protected void onFilterClick() {
        super.onFilterClick();
        View view = View.inflate(this, R.layout.listfilter,null);
        TextView[] textViews = new TextView[]{
                view.findViewById(R.id.textView) };
        final EditText editText = view.findViewById(R.id.accountno);
        textViews[0].setText(BillUtils.concatAll(new String[]{"名称或编码"}));
        editText.setHint("输入编码或名称查询");
        view.findViewById(R.id.ordername).setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(Daily_Income.this);
        builder.setView(view);
        builder.setTitle("选择查询");
        // Confirming starts a fresh query so that the new keyword's rows are not added onto the
        // old list or totals. Cancelling leaves keyword, page and the list unchanged.
        builder.setPositiveButton("确定", (dialog, which) -> {
            page = 1;
            totalReceivable = BigDecimal.ZERO;totalReceived = BigDecimal.ZERO;totalBalance = BigDecimal.ZERO;
            adapter.clear();
            keyword = editText.getText().toString();
            loadData2();
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }
    @Override
    protected void onLoadMore() {
        // Page is not incremented here. After page 1 arrives non-empty, page is already 2, so this
        // call fetches page 2.
        super.onLoadMore();
        loadData2();
    }
    @Override
    protected void loadData() {
        // Binds the adapter to listView with the flag set to true before the list uses it as its
        // adapter.
        adapter.attachListView(listView, true);
        listView.setAdapter(adapter);
    }
    @Override
    public void setColumns(String[] columns) {
        super.setColumns(columns);
        // The header is built from the column names the request returns.
        adapter.updateHeader(columns);
    }

    @Override
    public void setKeyName(String keyname) {
        super.setKeyName(keyname);
        // The key name is shown as a toast only while the adapter holds no rows.
        if (adapter.getCount()<=0){
            DialogUtils.showToast(this,keyname);
        }
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> data, String[] columns, boolean isEmpty) {
        super.onDataLoaded(data, columns, isEmpty);
        // Rows and totals accumulate, and page advances for the next load, only when isEmpty is
        // false. With isEmpty true, only the footer is redrawn from the current totals.
        if (!isEmpty) {
            page += 1;
            for (Map<String,String> row : data) {
                // Column 0 is never summed, and CommonUtils.toBigDecimal turns each cell string
                // into a number. For example, two rows with "100" and "50" in column 1 give
                // totalReceivable 150.
                totalReceivable = totalReceivable.add(CommonUtils.toBigDecimal(row.get(columns[1])));
                totalReceived = totalReceived.add(CommonUtils.toBigDecimal(row.get(columns[2])));
                totalBalance = totalBalance.add(CommonUtils.toBigDecimal(row.get(columns[3])));
                adapter.add(row);
            }
        }
        // Footer keys 0 to 2 hold the formatted receivable, received and balance totals, and 3 is
        // passed as the second argument.
        SparseArray<String> sparseArray = new SparseArray<>();
        sparseArray.put(0, CommonUtils.formatMoneyDefault(totalReceivable));
        sparseArray.put(1, CommonUtils.formatMoneyDefault(totalReceived));
        sparseArray.put(2, CommonUtils.formatMoneyDefault(totalBalance));
        adapter.updateFooter(sparseArray, 3);
    }

}
