/*
 * Shows a paged detail list whose request shape depends on the type extra. Types 6 and 16 share
 * one request form, type 7 uses another, type 13 a third, and any other type sends an empty
 * parameter list. onCreate reads title, type, keyword, query type and date, then loads. The filter
 * dialog sets orderNo and, through its spinner, orderType before reloading page 1.
 * resetAdapterState clears those filters and reloads. onDataLoaded adds columns 4 to 6 into
 * running totals and writes a footer only for type 13 and for types other than 6, 7 and 16.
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
 *  联查明细
 */
public class Daily_Pay_In_ItemDetail extends BaseListActivity {
    private ItemDetailAdapter adapter;
    /**
     * type picks both the request form in loadData3 and the footer layout in onDataLoaded.
     */
    private int type = 0,pageSize = 20,page = 1;
    private String date,keyword,orderNo = "";
    private String[] columnNames;
    /**
     * billNo 0 means it has not yet been taken from keyword. orderType -1 is the value used for
     * "全部" and after a reset.
     */
    private int billNo = 0, orderType = -1;
    private BigDecimal totalAmount = BigDecimal.ZERO,totalPaid = BigDecimal.ZERO,totalUnpaid = BigDecimal.ZERO;
    private void loadData3() {
        List<Object> params = new ArrayList<>();
        // For types 6 and 16, billNo is parsed from keyword only while it is still 0, and
        // orderType is then forced back to -1. Later calls reuse that billNo. If billNo is not
        // positive, no parameters are added.
        if (type == 6||type == 16) {
            pullLoadEnabled = true;
            if (billNo == 0) {
                billNo = CommonUtils.toInt(keyword);
                orderType = -1;
            }
            if (billNo > 0) {
                params.add(25);
                params.add(pageSize);
                params.add(page);
                params.add(billNo);
                params.add(orderNo);
                params.add(orderType);
                params.add(date);
                params.add(selectedIndex);
                params.add(BaseApplication.getUserID());
            }
        } else if (type == 7) {
            pullLoadEnabled = true;
            // Type 7 re-parses keyword on every call, unlike types 6 and 16, and sends no
            // selectedIndex.
            billNo = CommonUtils.toInt(keyword);
            if (billNo > 0) {
                params.add(28);
                params.add(pageSize);
                params.add(page);
                params.add(billNo);
                params.add(orderNo);            //单据编号
                params.add(orderType);
                params.add(date);
                params.add(BaseApplication.getUserID());
            }
        } else if (type == 13) {
            // Type 13 sends orderType 0 as -1. Its parameters are added on every call, and the
            // user id comes before the date.
            if ( orderType == 0) {
                orderType = -1;
            }
            params.add(79);
            params.add(CommonUtils.toInt(keyword));
            params.add(selectedIndex);
            params.add(orderNo);
            params.add(orderType);
            params.add(BaseApplication.getUserID());
            params.add(date);
        }
        // The request is sent even with an empty list. That happens for unlisted types and when
        // billNo is not positive.
        loadingCanceller.requestList(Daily_Pay_In_ItemDetail.this,params);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText = getIntent().getStringExtra("title");
        type = getIntent().getIntExtra("type",0);
        // The select layout appears only for type 13. selectedIndex, taken from the QueryType
        // extra, is sent by the type 6/16 and type 13 requests.
        showSelectLayout = type == 13;
        keyword = getIntent().getStringExtra("keyword");
        selectedIndex = getIntent().getIntExtra("QueryType",0);
        adapter = new ItemDetailAdapter(this);
        date = getIntent().getExtras().getString("date", BillUtils.dateFormat.format(new Date()));
        adapter.setCategory(type);
        helpText="联查明细列表—客户应收明细";
        loadData3();
    }
    @Override
    protected void resetAdapterState() {
        super.resetAdapterState();
        totalAmount = BigDecimal.ZERO;totalPaid = BigDecimal.ZERO;totalUnpaid = BigDecimal.ZERO;
        hintText = "";
        page = 1;
        orderType = -1;
        orderNo = "";
        adapter.clear();
        loadData3();
    }
    @Override
    protected void onFilterClick() {
        super.onFilterClick();
        // The spinner listener writes orderType as soon as an item is picked, so this saved value
        // lets the negative button and dialog cancellation undo a choice that was never confirmed.
        final int previousOrderType = orderType;
        View view = View.inflate(this, R.layout.listfilter,null);
        TextView[] textViews = new TextView[]{
                view.findViewById(R.id.textView),
                view.findViewById(R.id.textView3) };
        final EditText editText = view.findViewById(R.id.accountno);
        LinearLayout ordertypeid = view.findViewById(R.id.ordertype);
        LinearLayout ordername = view.findViewById(R.id.ordername);
        ordername.setVisibility(View.GONE);
        ordertypeid.setVisibility(View.VISIBLE);
        final Spinner spinner = view.findViewById(R.id.spinner);
        textViews[0].setText("单据编号");
        textViews[1].setText("单据类型");
        String[] billType;
        // Types 6/16 and 7 get their own option lists. Type 13 and any other type fall back to the
        // last list.
        if (type == 6|| type == 16) {
            billType = new String[]{ "全部", "销售单", "销售退货单","销售换货单", "零售单", "收款单", "其它收入单", "应收款增加", "应收款减少","固定资产变卖单" ,"会计凭证",};
        }else if(type == 7){
            billType = new String[]{"全部", "进货单", "进货退货单","进货换货单", "付款单", "一般费用单", "应付款增加",
                    "应付款减少", "固定资产购买单","会计凭证"};
        }else {
            billType =new String[]{"全部", "销售单", "销售退货单","销售换货单", "零售单", "收款单", "应收款增加",
                    "应收款减少", "其它收入单","固定资产变卖单"};
        }
        ArrayAdapter<String> itemAdapter = new ArrayAdapter<>(this, R.layout.filterlistitem, R.id.textView, billType);
        spinner.setAdapter(itemAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView,
                                       int position, long id) {
                // "全部" gives -1 for types 7, 6 and 13. For other types, and for every other label,
                // the value comes from BillUtils.getBillTypeMap. A label missing from the map
                // leaves orderType unchanged.
                if((type == 7|| type == 6||type == 13)&&"全部".equals(itemAdapter.getItem(position))) {
                    orderType = -1;
                }else {
                    Map<String,Integer> billTypeMap = BillUtils.getBillTypeMap();
                    if(billTypeMap.containsKey(itemAdapter.getItem(position))) {
                        orderType = billTypeMap.get(itemAdapter.getItem(position));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(Daily_Pay_In_ItemDetail.this);
        builder.setView(view);
        builder.setTitle("选择查询");
        // Confirming reads the order number from the text field and zeroes the totals. It then
        // clears the rows and reloads page 1 with the orderType picked in the spinner.
        builder.setPositiveButton("确定", (dialog, which) -> {
            page = 1;
            orderNo = editText.getText().toString();
            totalAmount = BigDecimal.ZERO;totalPaid = BigDecimal.ZERO;totalUnpaid = BigDecimal.ZERO;
            adapter.clear();
            loadData3();
        });
        builder.setNegativeButton("取消", (dialog1, which) -> orderType = previousOrderType);
        builder.setOnCancelListener(dialog1 -> orderType = previousOrderType);
        builder.show();
    }
    @Override
    protected void onLoadMore() {
        // page was already advanced by the last non-empty onDataLoaded, so this loads the
        // following page.
        super.onLoadMore();
        loadData3();
    }

    @Override
    protected void loadData() {
        // The adapter flag is true only for type 13.
        adapter.attachListView(listView, type == 13);
        listView.setAdapter(adapter);
    }
    @Override
    public void setColumns(String[] columns) {
        super.setColumns(columns);
        // Kept so that onDataLoaded can look up each row's cells by column name.
        columnNames = columns;
        adapter.updateHeader(columns);

    }
    @Override
    public void onDataLoaded(List<Map<String, String>> data, String[] columns, boolean isEmpty) {
        super.onDataLoaded(data,columns,isEmpty);
        // Totals read columnNames 4 to 6, so setColumns must have run before the first call with
        // isEmpty false arrives.
        if (!isEmpty) {
            page += 1;
            for (Map<String,String> row : data) {
                // For example, two rows that each hold "10", "4" and "6" in columns 4, 5 and 6
                // give totals of 20, 8 and 12.
                totalAmount = totalAmount.add(CommonUtils.toBigDecimal(row.get(columnNames[4])));
                totalPaid = totalPaid.add(CommonUtils.toBigDecimal(row.get(columnNames[5])));
                totalUnpaid = totalUnpaid.add(CommonUtils.toBigDecimal(row.get(columnNames[6])));
                adapter.add(row);
            }
        }
        // Type 13 shows the amount and paid totals at keys 2 and 3 and a blank at key 4. Other
        // types besides 6, 7 and 16 show all three totals. Types 6, 7 and 16 still add up their
        // totals but get no footer update here.
        if (type == 13) {
            SparseArray<String> sparseArray = new SparseArray<>();
            sparseArray.put(2, CommonUtils.formatMoneyDefault(totalAmount));
            sparseArray.put(3, CommonUtils.formatMoneyDefault(totalPaid));
            sparseArray.put(4, "");
            adapter.updateFooter(sparseArray,5);
        } else if (type != 7 && type != 6&&type != 16) {
            SparseArray<String> sparseArray = new SparseArray<>();
            sparseArray.put(2, CommonUtils.formatMoneyDefault(totalAmount));
            sparseArray.put(3, CommonUtils.formatMoneyDefault(totalPaid));
            sparseArray.put(4, CommonUtils.formatMoneyDefault(totalUnpaid));
            adapter.updateFooter(sparseArray,5);
        }
    }
}
