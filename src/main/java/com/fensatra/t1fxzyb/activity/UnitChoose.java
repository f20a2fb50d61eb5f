/*
 * Lets the user pick a unit for one goods item and returns that unit's row to the caller. onCreate
 * reads the goods, partner, store, bill type, batch, out time and cost price from the extras. It
 * then builds an adapter that shows columns 2 to 5 of each row and requests the unit list.
 * setColumns passes the header names to the adapter and onDataLoaded fills it. Tapping a row
 * copies its fields into a Bundle through DecimalParser.fillBundle and finishes with result code
 * 65.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.DataAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.calc.DecimalParser;

import com.fensatra.light.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import utils.BillUtils;

public class UnitChoose extends BaseListActivity2 {

    private int goodsId;
    private int partnerId;
    private int storeId;
    private String batchNo;
    private String outTime;
    private double costPrice;
    private int orderTypeId;
    private DataAdapter<Map<String, String>> unitAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchLayoutVisible = false;
        filterVisible = false;
        pullLoadEnabled = false;
        pullRefreshEnabled = false;
        actionVisible = false;
        titleText = "商品单位选择";
        Bundle bundle = getIntent().getExtras();
        // With no extras the method stops here, so no adapter is created and no request is sent.
        if (bundle == null) {
            return;
        }

        goodsId = bundle.getInt("goodsid");
        partnerId = bundle.getInt("partnerid", 0);
        storeId = bundle.getInt("storeid", 0);
        orderTypeId = bundle.getInt("ordertypeid", 0);
        // Missing batch and out-time strings become empty strings, so the request list never
        // carries null for them.
        batchNo = bundle.getString("batchno") == null ? "" : bundle.getString("batchno");
        outTime = bundle.getString("outtime") != null ? bundle.getString("outtime") : "";
        costPrice = bundle.getDouble("costprice", 0.00d);

        unitAdapter = new DataAdapter<Map<String, String>>(this) {
            @Override
            public void bindHolder(ViewHolder holder, int position) {
                final Map<String, String> item = getItem(position);
                if (item == null) {
                    return;
                }

                TextView tvUnitType = (TextView) holder.findView(R.id.unittype);
                TextView tvUnitNo = (TextView) holder.findView(R.id.unitno);
                TextView tvUnitName = (TextView) holder.findView(R.id.unitname);
                TextView tvConversion = (TextView) holder.findView(R.id.conversion);
                TextView tvStoreNumber = (TextView) holder.findView(R.id.storenumber);
                TextView tvAvailable = (TextView) holder.findView(R.id.available);

                // Each line reads "column name:value". For example, a column named "Unit" with the
                // value "box" shows "Unit:box". Columns 0 and 1 are not displayed.
                tvUnitType.setText(BillUtils.concatAll(getColumns()[2], ":", item.get(getColumns()[2])));
                tvUnitNo.setText(BillUtils.concatAll(getColumns()[3], ":", item.get(getColumns()[3])));
                tvUnitName.setText(BillUtils.concatAll(getColumns()[4], ":", item.get(getColumns()[4])));
                tvConversion.setText(BillUtils.concatAll(getColumns()[5], ":", item.get(getColumns()[5])));
                // Stock and available quantity are hidden on this screen.
                tvStoreNumber.setVisibility(View.GONE);
                tvAvailable.setVisibility(View.GONE);
            }

            @Override
            public int getLayoutId() {
                return R.layout.unitchoose;
            }
        };

        loadUnits();
    }

    @Override
    public void setColumns(String[] column) {
        super.setColumns(column);
        unitAdapter.setColumns(column);
    }

    @Override
    public void loadContent() {
        listView.setAdapter(unitAdapter);
    }

    @Override
    protected void onItemClick(int position) {
        super.onItemClick(position);

        final Map<String, String> item = unitAdapter.getItem(position);
        if (item == null) {
            return;
        }

        Intent data = new Intent();
        Bundle bundle = new Bundle();
        // Every field of the chosen row goes back to the caller in the result Bundle.
        DecimalParser.fillBundle(bundle, item);
        data.putExtras(bundle);
        setResult(65, data);
        finish();
    }

    private void loadUnits() {
        // Parameters travel by position only. The "outorin" and "ss_ID" extras are read straight
        // from the intent with defaults of 1 and 0, rather than from the bundle checked above.
        List<Object> list = new ArrayList<>();
        list.add(65);//接口编号
        list.add(goodsId);
        list.add(partnerId);
        list.add(storeId);
        list.add(1);
        list.add(1);
        list.add(BaseApplication.getUserID());
        list.add(orderTypeId);
        list.add(getIntent().getIntExtra("outorin", 1));
        list.add(batchNo);
        list.add(outTime);
        list.add(costPrice);
        list.add(getIntent().getIntExtra("ss_ID", 0));
        loadingCanceller.requestList(this, list);
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> data, String[] column, boolean isEmpty) {
        super.onDataLoaded(data, column, isEmpty);
        // Rows are appended only when the response is non-empty.
        if (!isEmpty) {
            unitAdapter.addAll(data);
        }
    }
}
