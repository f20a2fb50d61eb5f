/*
 * Paged statistics list with two query modes chosen by the intent's "type". Type 15 requests code
 * 45 with account, name, search text, bill type and selectedIndex, and sums two template columns
 * into the footer. Any other type requests code 46 with only account and date. The filter dialog,
 * which adds a bill-type spinner for type 15, resets paging and totals before reloading, while
 * onLoadMore fetches the next page. Results arrive through setColumns and onDataLoaded.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.DetailListAdapter;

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
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;

public class Sales_Statisic_List extends BaseListActivity {
    private DetailListAdapter adapter;
    private int pageSize = 20;
    /**
     * Starts at 1 and goes up once per non-empty page; the filter dialog sets it back to 1.
     */
    private int pageNo = 1;
    private int accountId = 0;
    private String accountName = "";
    private String searchText = "";
    private int typeId = 0;
    private int type = 0;
    private BigDecimal totalAmount = BigDecimal.ZERO;
    private BigDecimal totalTax = BigDecimal.ZERO;
    private String keyword;

    /**
     * Sets helpText to match the mode, then sends a positional parameter list whose order the
     * server relies on.
     */
    private void loadData9() {
        List<Object> xmlparams = new ArrayList<>();
        if (type == 15) {
            helpText = "取自系统经营历程";
            // On the first type-15 load accountId is 0, so typeId becomes -1 and the account comes
            // from the keyword; e.g. keyword "27" gives accountId 27.
            if (accountId == 0) {
                typeId = -1;
                accountId = CommonUtils.toInt(keyword);
            }
            // If accountId is still not positive, no parameters are added and an empty list is
            // sent.
            if (accountId > 0) {
                xmlparams.add(45);
                xmlparams.add(pageSize);
                xmlparams.add(pageNo);
                xmlparams.add(accountId);
                xmlparams.add(accountName);
                xmlparams.add(searchText);
                xmlparams.add(typeId);
                xmlparams.add(new Date());
                xmlparams.add(BaseApplication.getUserID());
                // selectedIndex holds the intent's QueryType extra, set in onCreate.
                xmlparams.add(selectedIndex);
            }
        } else {
            helpText = "取自系统往来单位应收应付统计+往来单位回款统计 ，默认取当天到期的应收数据。触击行可以联查到其对应的明细列表";
            xmlparams.add(46);
            xmlparams.add(pageSize);
            xmlparams.add(pageNo);
            xmlparams.add(accountId);
            xmlparams.add(new Date());
            xmlparams.add(BaseApplication.getUserID());
        }
        loadingCanceller.requestList(this, xmlparams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSelectLayout = false;
        filterVisible = true;
        actionVisible = true;
        pullLoadEnabled = true;
        type = getIntent().getIntExtra("type", 0);
        keyword = getIntent().getStringExtra("keyword");
        selectedIndex = getIntent().getIntExtra("QueryType", 0);
        titleText = getIntent().getStringExtra("title");
        adapter = new DetailListAdapter(this);
        // Both totals start from zero before the first page is requested.
        totalAmount = totalTax = BigDecimal.ZERO;
        loadData9();
    }

    @Override
    protected void onFilterClick() {
        super.onFilterClick();
        // The spinner listener changes typeId as soon as an item is picked, so the old value is
        // saved for restoring on cancel.
        final int previousTypeId = typeId;
        final View queryView = View.inflate(this, R.layout.listfilter, null);
        final TextView dxbh = queryView.findViewById(R.id.textView);
        final TextView ywy = queryView.findViewById(R.id.textView1);
        final EditText accountNo = queryView.findViewById(R.id.accountno);
        final EditText accountName = queryView.findViewById(R.id.accountname);
        final LinearLayout ordertype = queryView.findViewById(R.id.ordertype);
        final Spinner spinner = queryView.findViewById(R.id.spinner);

        if (type == 15) {
            dxbh.setText("业务员");
            ywy.setText("单据编号");
            ordertype.setVisibility(View.VISIBLE);
            final String[] items = new String[]{"全部", "销售单", "销售退货单", "销售换货单", "零售单"};
            final ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, R.layout.filterlistitem, R.id.textView, items);
            spinner.setAdapter(typeAdapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // "全部" means all types and maps to -1; any other name is looked up in
                    // BillUtils.getBillTypeMap, and a name missing from the map leaves typeId as
                    // it was.
                    if (type == 15 && "全部".equals(typeAdapter.getItem(i))) {
                        typeId = -1;
                    } else {
                        final Map<String, Integer> typeMap = BillUtils.getBillTypeMap();
                        if (typeMap.containsKey(typeAdapter.getItem(i))) {
                            typeId = typeMap.get(typeAdapter.getItem(i));
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(queryView);
        builder.setTitle("选择查询");
        // A new filter restarts the paged list: totals reset, page 1 and adapter cleared before
        // the first page is loaded again.
        builder.setPositiveButton("确定", (dialogInterface, i) -> {
            // 清除数据 重新加载数据
            totalAmount = totalTax = BigDecimal.ZERO;
            pageNo = 1;
            adapter.clear();
            // The first field becomes the free search text and the second the account name; both
            // are sent only by type-15 queries.
            Sales_Statisic_List.this.searchText = accountNo.getText().toString();
            Sales_Statisic_List.this.accountName = accountName.getText().toString();
            loadData9();
        });
        // Cancelling by button or by dismissing the dialog both restore the type chosen before the
        // dialog opened.
        builder.setNegativeButton("取消", (dialog1, which) -> typeId = previousTypeId);
        builder.setOnCancelListener(dialog1 -> typeId = previousTypeId);
        builder.show();
    }

    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        // pageNo was already advanced by the last non-empty load, so this fetches the next page.
        loadData9();
    }

    @Override
    protected void loadData() {
        adapter.attachListView(listView, true);
        listView.setAdapter(adapter);
    }

    @Override
    public void setColumns(String[] ColumnNames) {
        super.setColumns(ColumnNames);
        adapter.updateHeader(ColumnNames);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public void onDataLoaded(List<Map<String, String>> values, String[] template, boolean isEmpty) {
        super.onDataLoaded(values, template, isEmpty);
        // When isEmpty is true, pageNo stays and no rows are added; the footer shows the
        // existing totals.
        if (!isEmpty) {
            pageNo++;
            // 计算总数
            for (Map<String, String> map : values) {
                // Only type 15 adds to the totals, so for other types the footer keeps showing
                // formatted zeros.
                if (type == 15) {
                    // Reads template columns 5 and 6; e.g. rows of 10 and 5.5 under column 5 add
                    // 15.5 to totalAmount.
                    totalAmount = totalAmount.add(CommonUtils.toBigDecimal(map.get(template[5])));
                    totalTax = totalTax.add(CommonUtils.toBigDecimal(map.get(template[6])));
                }
            }
            adapter.addAll((Collection) values);
        }
        // 处理footer布局
        final SparseArray<String> add = new SparseArray<>();
        // Footer cell 3 shows the amount at BillUtils.priceScale and cell 4 the tax in the default
        // money format.
        add.put(3, CommonUtils.formatMoneyScale(totalAmount, BillUtils.priceScale));
        add.put(4, CommonUtils.formatMoneyDefault(totalTax));
        adapter.updateFooter(add, 5);
    }
}
