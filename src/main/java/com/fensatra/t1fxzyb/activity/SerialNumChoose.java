/*
 * Lets the user pick serial numbers for an order line and returns the picked ones to the caller.
 * The list is first built from comma-separated serials in the intent. When paging is enabled it is
 * then extended with pages fetched from the server, with rows already present skipped. Each row is
 * a map with a serial entry and a "picked" flag held as the text "true" or "false". The bottom
 * bar, item taps, scan input and the serial dialog all change that flag or add rows. The action
 * button joins the picked serials and finishes with result code 110.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.DataAdapter;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fensatra.light.R;

import fragments.SerialDialogFragment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.DataProviderFactory;
import utils.DialogUtils;

public class SerialNumChoose extends BaseListActivity2 {
    private DataAdapter<Map<String, String>> adapter;
    /**
     * Request parameters read from the intent; page is the next page to request and advances after
     * each non-empty load.
     */
    private int stockId = 0, ssId = 0, prodId = 0, page = 1, prodOrder = 0;
    /**
     * Defaults to 1 when the intent has no "ordertypeid"; it is sent with the request and passed
     * to the serial dialog.
     */
    private int orderTypeId=0;
    private View bottomView;

    private void requestSerials() {
        // The "isPick" extra enables paging; when it is false the server is never asked, and the
        // list holds only the intent's serials.
        if (pullLoadEnabled) {
            // Request type 110 with a page size of 20, followed by stock, ss, product, page, user
            // and order type parameters.
            loadingCanceller.requestObjects(this, 110, stockId, ssId, prodId, 20, page, BaseApplication.getUserID(), prodOrder,orderTypeId);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.button:
                // Select all: sets every row's flag to "true".
                for (Map<String,String> map:adapter.getItems()){
                    map.put("picked",Boolean.toString(true));
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.delbtn:
                // Invert: flips each row's flag, so a row with no flag counts as unpicked and
                // becomes picked.
                for (Map<String,String> map:adapter.getItems()){
                    map.put("picked",Boolean.toString(!CommonUtils.isTrue(map.get("picked"))));
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.actionbtn:
                SerialDialogFragment dialogFragment= SerialDialogFragment.newInstance(orderTypeId);
                dialogFragment.setOnError((msg, t) -> DialogUtils.showToast(this,msg));
                // A null result re-enters onClick with the same view, which opens a fresh dialog.
                // Each returned code is added even when the intent's "canAdd" is false.
                dialogFragment.setOnPicked(results -> {
                    if(results==null){//异常处理
                        onClick(v);
                    }else {
                        for (String qrcode:results){
                            addSerial(qrcode,true);
                        }
                    }
                });
                dialogFragment.show(getSupportFragmentManager(),"serial");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pullRefreshEnabled=false;
        searchLayoutVisible = false;
        // Paging follows "isPick". Refreshing is always off, so the list only grows.
        pullLoadEnabled = getIntent().getBooleanExtra("isPick", false);
        //是否可操作
        actionVisible=!getIntent().getBooleanExtra("forbidden",false);
        actionIconRes = R.drawable.editok;
        stockId = getIntent().getIntExtra("stockID", 0);
        prodId = getIntent().getIntExtra("prod_ID", 0);
        ssId = getIntent().getIntExtra("ss_ID", 0);
        // Negative ss and order values from the intent are clamped to 0 before they are sent to
        // the server.
        ssId=ssId<0?0:ssId;
        prodOrder = getIntent().getIntExtra("Prod_Order", 0);
        int controlId =getIntent().getIntExtra("control",1);
        orderTypeId=getIntent().getIntExtra("ordertypeid",1);
        prodOrder=prodOrder<0?0:prodOrder;
        titleText = "序列号选择";
        if (getIntent().getBooleanExtra("force", false)) {
            // With the "force" extra, the data provider is replaced by type 3 before any request
            // is made.
            loadingCanceller = DataProviderFactory.createDataProvider(this, 3);
        }
    }

    @Override
    protected void loadContent() {
        adapter = new DataAdapter<Map<String, String>>(this) {
            @Override
            public void bindHolder(ViewHolder holder, final int pos) {
                final Map<String, String> item = getItem(pos);
                if (item == null) return;
                TextView title = holder.findView(R.id.text);
                title.setText(item.get("序列号"));
                CheckBox checked = holder.findView(R.id.checked);
                // In read-only mode the checkbox is hidden and taps do nothing. Otherwise the
                // title and the checkbox both toggle the row through onItemClick.
                if (SerialNumChoose.this.actionVisible) {

                    checked.setChecked(CommonUtils.isTrue(item.get("picked")));
                    checked.setEnabled(SerialNumChoose.this.actionVisible);
                    title.setOnClickListener(v -> SerialNumChoose.this.onItemClick(pos));
                    checked.setOnClickListener(v -> SerialNumChoose.this.onItemClick(pos));
                } else checked.setVisibility(View.GONE);

            }

            @Override
            public int getLayoutId() {
                return R.layout.adapter_multi_choose;
            }
        };

        listView.setDivider(new ColorDrawable(0x88CCCCCC));
        listView.setDividerHeight((int)getResources().getDisplayMetrics().density);
        listView.setAdapter(adapter);
        adapter.setKeyName("序列号");
        String orderSerial = getIntent().getStringExtra("serialNum");
        // When "pickedSerial" is absent, the order serials themselves are the picked set, so every
        // row starts checked.
        String usedSerial = getIntent().getExtras().getString("pickedSerial", orderSerial);
        String[] orderSerials = new String[0];
        if (!BillUtils.isEmptyValue(orderSerial)) {
            orderSerials = orderSerial.split(",");
            for (String serial : orderSerials) {
                Map<String, String> map = new HashMap<>(4);
                map.put("序列号", serial);
                // Example: "serialNum" is "A,B" and "pickedSerial" is "B,C". Then A starts
                // unpicked and B starts picked.
                map.put("picked", String.valueOf(Arrays.asList(usedSerial.split(",")).contains(serial)));
                adapter.add(map);
            }
        }
        // 将扫描的数据加入选择列表
        if (!BillUtils.isEmptyValue(usedSerial)) {
            String[] usedSerials = usedSerial.split(",");
            List<String> orderSerialList = Arrays.asList(orderSerials);
            // Continuing the example, C is not an order serial, so it is appended as a picked row
            // after A and B.
            for (String serial : usedSerials) {
                if (!orderSerialList.contains(serial)) {
                    Map<String, String> map = new HashMap<>(4);
                    map.put("序列号", serial);
                    map.put("picked", "true");
                    adapter.add(map);
                }
            }
        }
        if (actionVisible) {
            bottomView = View.inflate(this, R.layout.bottomlayout, null);
            TextView actionBtn = bottomView.findViewById(R.id.actionbtn);
            TextView checkBtn =bottomView.findViewById(R.id.button);
            TextView delBtn =  bottomView.findViewById(R.id.delbtn);
            actionBtn.setOnClickListener(this);
            actionBtn.setText("新增");
            checkBtn.setOnClickListener(this);
            checkBtn.setVisibility(View.VISIBLE);
            checkBtn.setText("全选");
            delBtn.setOnClickListener(this);
            delBtn.setVisibility(View.VISIBLE);
            delBtn.setText("反选");
            ViewGroup viewGroup = findViewById(R.id.containlayout);
            // Index 0 places the bar first in the container layout.
            viewGroup.addView(bottomView, 0);
            // The add button shows only when the caller passes "canAdd" true; select all and
            // invert are shown whenever actions are visible.
            if(!getIntent().getBooleanExtra("canAdd",false)){
                actionBtn.setVisibility(View.GONE);
            }
        }
        else {
            setTitleText("序列号列表");
        }
        // The first server page is requested only after the intent's serials are in the adapter.
        requestSerials();
    }

    @Override
    protected void onItemClick(int pos) {
        super.onItemClick(pos);
        Map<String,String> item = adapter.getItem(pos);
        if (item != null) {
            // Toggles the flag; a missing flag is read as unpicked, so the first tap picks the
            // row.
            item.put("picked",String.valueOf(!CommonUtils.isTrue(item.get("picked"))));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        requestSerials();
    }

    @Override
    protected void onActionViewClick() {
        StringBuilder builder = new StringBuilder();
        for (Map<String,String> map:adapter.getItems()){
            // Example: rows A (picked), B (unpicked) and C (picked) build "A,C,". The trailing
            // comma is then removed to give "A,C"; if nothing is picked the result is "".
            if(!CommonUtils.isTrue(map.get("picked"))) continue;
            builder.append(map.get("序列号")).append(',');
        }
        Intent data = new Intent();
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1); // 清除最后一个逗号
        }
        data.putExtra("result", builder.toString());
        // Result code 110 rather than RESULT_OK; the caller has to check for 110.
        setResult(110, data);
        finish();
    }

    @Override
    protected void setEditTextValue(String result) {
        boolean canAdd=getIntent().getBooleanExtra("canAdd",false);
        // Scan or typed input is trimmed and added only if the intent allows adding. An existing
        // serial is marked picked either way.
        String qrcode = result.trim();
        addSerial(qrcode,canAdd);

    }

    @Override
    public void onDataLoaded(List<Map<String, String>> result, String[] types, boolean isEmpty) {
        super.onDataLoaded(result, types, isEmpty);
        if (!isEmpty) {
            for (Map<String, String> map : result) {
                // Rows already in the list are skipped. The page advances only on a callback with
                // isEmpty false.
                if (adapter.indexOf2(map) < 0)
                    adapter.add(map);
            }
            page++;
        }

    }
        private void addSerial(String qrcode, boolean canAdd) {
        Map<String, String> map = new HashMap<>(2);
        map.put("序列号", qrcode);
        map.put("picked", String.valueOf(true));
        // Looks up the new map in the adapter; a non-negative position means the serial is already
        // listed.
        int pos = adapter.indexOf2(map);
        if (pos < 0) {
            if (canAdd) adapter.add(map);
        }
        else {
            DialogUtils.showToast(this, "序列号存在重复");
            // A duplicate only shows a toast and sets the existing row to picked; no second row is
            // added.
            adapter.getItem(pos).put("picked", "true");
            adapter.notifyDataSetChanged();
        }
    }
}
