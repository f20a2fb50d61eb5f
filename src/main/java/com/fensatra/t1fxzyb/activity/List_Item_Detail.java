/*
 * Lists paged detail rows for one goods item or bill in one of three modes picked by the intent's
 * type extra (8, 9 or 12), which decides the request parameters, the filter dialog fields and the
 * columns that feed the totals. requestData builds a parameter list from intent extras and the
 * current filter fields; onDataLoaded appends rows, adds up an amount and a quantity column,
 * advances pageIndex and rewrites the footer. Confirming the dialog in onFilterClick updates
 * filterNo, filterText and filterTypeId, clears the list and totals and starts again from page 1,
 * while onLoadMore requests the next page with the same filters.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.ItemDetailAdapter;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fensatra.light.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import utils.CommonUtils;
import utils.BillUtils;

public class List_Item_Detail extends BaseListActivity {
    private String keyword, date;
    private int pageSize = 20;
    private int pageIndex = 1;
    /**
     * Bill type sent with each request: -1 when the spinner's 全部 entry is chosen, otherwise a
     * value from BillUtils.getBillTypeMap.
     */
    private int filterTypeId = -1;
    private String filterText = "";
    /**
     * In type 12 this is overwritten with the keyword extra on every request, so the dialog's
     * boxes never reach it there.
     */
    private String filterNo = "";
    /**
     * The indexes read in onDataLoaded (7, 8, 12, 15) point into this array, so it must be the
     * header of the rows being summed.
     */
    private String[] columns; //用于存储加载后的列名
    /**
     * Re-read from the Gettype extra at the start of every requestData; in type 8 it picks the
     * filter layout and box mapping (below 2 or not).
     */
    private int getType = 0;
    private int queryType = 0;
    private ItemDetailAdapter adapter;
    private int type = 0;
    /**
     * Running sums over all rows loaded since the last filter confirmation, which is the only
     * place they are reset.
     */
    private BigDecimal totalQuantity = BigDecimal.ZERO, totalAmount = BigDecimal.ZERO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSelectLayout = false;
        pullLoadEnabled = true;
        titleText = getIntent().getStringExtra("title");
        type = getIntent().getIntExtra("type", 0);
        keyword = getIntent().getStringExtra("keyword");
        queryType = getIntent().getIntExtra("QueryType", 0);
        date = getIntent().getExtras().getString("date", BillUtils.dateFormat.format(new Date()));
        adapter = new ItemDetailAdapter(this);
        adapter.setCategory(type);
        requestData();
    }

    private void requestData() {
        getType = getIntent().getIntExtra("Gettype", 0);
        List<Object> request = new ArrayList<>();
        // The branches differ in where the goods id comes from, the leading code (31 or 34) and
        // parameter order; entries are told apart only by their position in the list.
        switch (type) {
            case 12:
                helpText = "取自系统进销存明细账 当天数据。查询条件为上级操作选择的单据";
                filterNo = keyword;
                // Goods id comes from the goodsid extra, 0 when absent.
                int goodsid = getIntent().getIntExtra("goodsid", 0);
                request.add(31);
                request.add(pageSize);
                request.add(pageIndex);
                request.add(goodsid);
                request.add(filterNo);
                request.add(date);
                request.add(getType);
                request.add(queryType);
                request.add(filterTypeId);//单据类型
                request.add(filterText);
                request.add(BaseApplication.getUserID());
                request.add("");
                break;
            case 8:
                helpText = "取自系统进销存明细账 当天数据。查询条件为上级操作选择的单据。";
                // Here the goods id is parsed from keyword with CommonUtils.toInt, and filterNo is
                // whatever the dialog last set.
                int goodsId = CommonUtils.toInt(keyword);
                request.add(31);
                request.add(pageSize);
                request.add(pageIndex);
                request.add(goodsId);
                request.add(filterNo);
                request.add(date);
                request.add(getType);
                request.add(queryType);
                request.add(filterTypeId);//单据类型
                request.add(filterText);
                request.add(BaseApplication.getUserID());
                request.add("");
                break;
            case 9:
                helpText = "取自系统进销存明细账 当天数据。查询条件为上级操作选择的单据。";
                // Unlike the other branches, filterText is sent before filterTypeId and date, and
                // no trailing empty string follows the user id.
                int goods_id = getIntent().getIntExtra("goodsid", 0);
                request.add(34);
                request.add(pageSize);
                request.add(pageIndex);
                request.add(goods_id);
                request.add(filterNo);
                request.add(filterText);
                request.add(filterTypeId);//单据类型
                request.add(date);
                request.add(queryType);
                request.add(BaseApplication.getUserID());
                break;
        }
        loadingCanceller.requestList(this, request);

    }

    @Override
    protected void onFilterClick() {
        super.onFilterClick();
        // previousTypeId lets the cancel button and back restore the filter; filterTypeId is
        // zeroed now and set by the spinner listener when an item is selected.
        final int previousTypeId = filterTypeId;
        filterTypeId = 0;
        View filterView = View.inflate(this, R.layout.listfilter, null);
        final TextView[] filterTitles = {
                (TextView) filterView.findViewById(R.id.textView),//项目一
                (TextView) filterView.findViewById(R.id.textView1),//项目二
                (TextView) filterView.findViewById(R.id.textView2),
                (TextView) filterView.findViewById(R.id.textView3)//项目四
        };
        final EditText filterText1 = (EditText) filterView.findViewById(R.id.accountno); //第一个筛选框
        final EditText filterText2 = (EditText) filterView.findViewById(R.id.accountname);
        LinearLayout accountName = (LinearLayout) filterView.findViewById(R.id.ordername);
        LinearLayout orderType = (LinearLayout) filterView.findViewById(R.id.ordertype);
        //单据类型选择下拉框
        final Spinner spinner = (Spinner) filterView.findViewById(R.id.spinner);
        //添加监听事件

        switch (type) {
            case 12:
                filterTitles[0].setText("单据编号");
                accountName.setVisibility(View.GONE);
                orderType.setVisibility(View.VISIBLE);
                String[] result = {"全部", "销售单", "销售退货单", "销售换货单", "零售单"};
                final ArrayAdapter<String> subAdapter = new ArrayAdapter<String>(
                        this, R.layout.filterlistitem, R.id.textView, result);
                spinner.setAdapter(subAdapter);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        if ("全部".equals(subAdapter.getItem(i))) {
                            filterTypeId = -1;
                        } else {
                            // A label missing from the map leaves filterTypeId unchanged, for
                            // example still 0 from opening the dialog.
                            Map<String, Integer> type_list = BillUtils.getBillTypeMap();
                            if (type_list.containsKey(subAdapter.getItem(i)))
                                filterTypeId = type_list.get(subAdapter.getItem(i));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });


                break;
            case 8:
                orderType.setVisibility(View.VISIBLE);
                String[] result2 = {"全部", "销售单", "销售退货单", "销售换货单", "零售单"};
                final ArrayAdapter<String> subAdapter2 = new ArrayAdapter<String>(
                        this, R.layout.filterlistitem, R.id.textView, result2);
                // Below 2 the second row is hidden and the first box is labelled bill number;
                // otherwise the first box is labelled goods name and the second bill number.
                if (getType < 2) {
                    filterTitles[0].setText("单据编号");
                    filterTitles[3].setText("单据类型");
                    accountName.setVisibility(View.GONE);
                } else {
                    filterTitles[0].setText("商品名称");
                    filterTitles[1].setText("单据编号");
                    filterTitles[3].setText("单据类型");
                }
                spinner.setAdapter(subAdapter2);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        if ("全部".equals(subAdapter2.getItem(i))) {
                            filterTypeId = -1;
                        } else {
                            Map<String, Integer> type_list = BillUtils.getBillTypeMap();
                            if (type_list.containsKey(subAdapter2.getItem(i)))
                                filterTypeId = type_list.get(subAdapter2.getItem(i));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                break;
            case 9:
                orderType.setVisibility(View.VISIBLE);
                // Purchase bill types, unlike the sales types offered for 8 and 12; the listener
                // below is attached before the adapter.
                String[] result3 = {"全部", "进货单", "进货退货单", "进货换货单"};
                final ArrayAdapter<String> subAdapter3 = new ArrayAdapter<String>(
                        this, R.layout.filterlistitem, R.id.textView, result3);
                filterTitles[0].setText("商品名称");
                filterTitles[1].setText("单据编号");
                filterTitles[3].setText("单据类型");
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        if ("全部".equals(subAdapter3.getItem(i))) {
                            filterTypeId = -1;
                        } else {
                            Map<String, Integer> type_list = BillUtils.getBillTypeMap();
                            if (type_list.containsKey(subAdapter3.getItem(i)))
                                filterTypeId = type_list.get(subAdapter3.getItem(i));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                spinner.setAdapter(subAdapter3);
                break;
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setView(filterView);
        builder.setTitle("选择查询");
        builder.setPositiveButton("确定", (dialog1, which) -> {
            adapter.clear();
            // Totals return to zero and the page to 1 so the new filter's results are summed from
            // scratch.
            totalAmount = totalQuantity = BigDecimal.ZERO;
            pageIndex = 1;
            // Type 9, and type 8 with getType 2 or more, put the first box into filterNo and the
            // second into filterText; default (type 12 and any other type) and type 8 below 2 put
            // the first box into filterText.
            switch (type) {
                case 9:
                    filterText = filterText2.getText().toString();
                    filterNo = filterText1.getText().toString();
                    break;
                default:
                    filterText = filterText1.getText().toString();
                    break;
                case 8:
                    if (getType < 2) {
                        filterText = filterText1.getText().toString();
                    } else {
                        filterText = filterText2.getText().toString();
                        filterNo = filterText1.getText().toString();
                    }
                    break;
            }
            requestData();
        });
        // Cancelling only restores filterTypeId; the boxes are read only in the confirm handler,
        // so text typed in them is dropped.
        builder.setNegativeButton("取消", (dialog1, which) -> filterTypeId = previousTypeId);
        builder.setOnCancelListener(dialog1 -> filterTypeId = previousTypeId);
        builder.show();

    }

    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        // Uses the pageIndex already advanced by onDataLoaded and the filters last confirmed.
        requestData();
    }

    @Override
    protected void loadData() {
        adapter.attachListView(listView, true);
        listView.setAdapter(adapter);
    }

    @Override
    public void setColumns(String[] heads) {
        super.setColumns(heads);
        this.columns = heads;
        adapter.updateHeader(heads);
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> result, String[] header, boolean isEmpty) {
        super.onDataLoaded(result, header, isEmpty);
        if (!isEmpty) {
            // Only a non-empty page advances pageIndex, so load-more after an empty reply asks for
            // the same page.
            pageIndex++;
            for (Map<String, String> map : result) {
                // Type 9 sums columns 7 (amount) and 12 (quantity), types 8 and 12 sum columns 8
                // and 15; rows for any other type are listed without touching the totals. Example:
                // two type 8 rows with 100.00/2 and 50.00/3 give totalAmount 150.00 and
                // totalQuantity 5.
                switch (type) {
                    case 9:
                        totalAmount = totalAmount.add(CommonUtils.toBigDecimal(map.get(columns[7])));
                        totalQuantity = totalQuantity.add(CommonUtils.toBigDecimal(map.get(columns[12])));
                        break;
                    case 8:
                    case 12:
                        totalAmount = totalAmount.add(CommonUtils.toBigDecimal(map.get(columns[8])));
                        totalQuantity = totalQuantity.add(CommonUtils.toBigDecimal(map.get(columns[15])));
                        break;
                }
                adapter.add(map);
            }
        }
        //设置每列合计的位置对应的合计数据
        SparseArray<String> footers = new SparseArray<>();
        // Column 0 is blank, column 3 shows the amount formatted with BillUtils.priceScale, column
        // 5 the quantity; 6 is passed to updateFooter with them.
        footers.put(0, "");
        footers.put(3, CommonUtils.formatMoneyScale(totalAmount, BillUtils.priceScale));
        footers.put(5, CommonUtils.formatMoneyDefault(totalQuantity));
        adapter.updateFooter(footers, 6);
    }
}
