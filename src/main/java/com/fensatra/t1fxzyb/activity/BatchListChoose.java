/*
 * Shows a paged list of stock batches for one goods item in one store, lets the user tick batches,
 * and returns them to the caller with result code 9. onCreate reads the extras and requests page
 * 1. Each loaded page is appended with every row unchecked, and pageNo advances. Tapping a row or
 * its checkbox flips the row map's "ischoose" flag in place, and submitSelection later reads that
 * flag. Picking a node in the side menu replaces ssId and reloads from page 1. For order type 1002
 * the user can also add new batch rows through a dialog.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.DataAdapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensatra.light.R;

import app.calc.TreeNode;

import capture.DataCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.DialogUtils;
import utils.ListParcelable;
import utils.MapParcelable;

public class BatchListChoose extends BaseListActivity2 {
    /**
     * pageNo is the next page to request: it advances only after a non-empty page and is reset to
     * 1 when a menu node is picked.
     */
    private int  pageSize=20;
    private int  pageNo=1;
    private int goodsId;
    private int storeId;
    private boolean newBatchEnabled = false;
    /**
     * Sent with every batch request and replaced by the picked menu node's "编号" value, so the list
     * is filtered by it.
     */
    private int ssId = 0;
    private int orderTypeId = 1;
    /**
     * Stays null when the "item" extra is not a MapParcelable; otherwise it is the base map that
     * every submitted row is built from.
     */
    private Map<String, String> goodsMap;
    private DataAdapter<Map<String, String>> dataAdapter;

    /**
     * Each chosen row starts as a copy of goodsMap and is then overlaid with the row, so the row's
     * value wins on any shared key. "ListID" is dropped, and "ischoose" is kept in the copy.
     */
    private void submitSelection() {
        List<Map<String, String>> items = new ArrayList<>();
        for (Map<String, String> map : dataAdapter.getItems()) {
            if (CommonUtils.isTrue(map.get("ischoose"))) {
                Map<String, String> temp = new HashMap<>(goodsMap);
                temp.putAll(map);
                temp.remove("ListID");
                items.add(temp);
            }
        }
        // order type 1002 returns the goods itself when no batch is chosen
        if (items.isEmpty() && getIntent().getIntExtra("ordertypeid", 1) == 1002) {
            items.add(goodsMap);
        }
        Intent intent = new Intent();
        // With nothing chosen and no 1002 fallback, "selectedList" is left out entirely, so the
        // caller receives only "id".
        if (items.size() > 0) {
            intent.putExtra("selectedList", new ListParcelable(items));
        }
        intent.putExtra("id", 9);
        // Cleared here, whereas onBackPressed stores its extras in pendingBundle, which
        // BluetoothMain reads in preference to its own intent extras.
        BillUtils.pendingBundle = null;
        setResult(9, intent);
    }

    /**
     * The request parameters are positional, so their order must stay as listed. The unit id comes
     * from goodsMap "单位ID", and a null value is passed to toInt when goodsMap is absent.
     */
    private void loadBatches() {
        List<Object> params = new ArrayList<>();
        params.add(90);
        params.add(goodsId);
        params.add(storeId);
        params.add(BaseApplication.getServerDate());
        params.add(BaseApplication.getUserID());
        params.add(pageSize);
        params.add(pageNo);
        params.add(CommonUtils.toInt(goodsMap == null ? null : goodsMap.get("单位ID")));
        params.add(ssId);
        params.add(orderTypeId);
        loadingCanceller.requestList(this, params);
    }

    @Override
    public void onBackPressed() {
        // Backing out selects nothing: order type 1002 gets an explicitly empty "selectedList",
        // and other types get only "id".
        Intent result = new Intent();
        if (getIntent().getIntExtra("ordertypeid", 1) == 1002) {
            List<Map<String, String>> temp = new ArrayList<>();
            result.putExtra("selectedList", new ListParcelable(temp));
        }
        result.putExtra("id", 9);
        setResult(9, result);
        BillUtils.pendingBundle = result.getExtras();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchLayoutVisible = false;
        drawerEnabled = true;
        actionVisible = true;
        actionIconRes = R.drawable.editok;
        goodsId = getIntent().getIntExtra("goodsid", 0);
        storeId = getIntent().getIntExtra("storeid", 0);
        ssId = getIntent().getIntExtra("ss_ID", 0);
        orderTypeId = getIntent().getIntExtra("ordertypeid", 1);
        // Only order type 1002 enables the new-batch button that loadContent adds.
        newBatchEnabled = orderTypeId == 1002;
        Parcelable parcelable = getIntent().getParcelableExtra("item");
        if (parcelable instanceof MapParcelable) {
            goodsMap = ((MapParcelable) parcelable).getMap();
            titleText = goodsMap.get("名称") + "批次选择";
            // Tapping the title opens the description screen for the same goodsId; this is wired
            // only when goods data was passed.
            findViewById(R.id.title).setOnClickListener(v -> {
                Intent intent = new Intent(BatchListChoose.this, GoodsDescription.class);
                intent.putExtra("goodsid", goodsId);
                startActivity(intent);
            });
        } else {
            titleText = "批次选择";
        }
        // Requests the first page using pageNo 1 and the ssId taken from the extras.
        loadBatches();
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> items, String[] columns, boolean isEmpty) {
        super.onDataLoaded(items, columns, isEmpty);
        // An empty page leaves pageNo unchanged, so the next load-more asks for the same page
        // again.
        if (!isEmpty) {
            pageNo++;
            for (Map<String, String> row : items) {
                // Every fetched row starts unchecked, whatever the server sent under that key.
                row.put("ischoose", "false");
                dataAdapter.add(row);
            }
        }
    }

    @Override
    public void loadContent() {
        dataAdapter = new DataAdapter<Map<String, String>>(this) {
            @Override
            public void bindHolder(ViewHolder holder, int position) {
                final Map<String, String> item = (Map<String, String>) getItem(position);
                // A null item leaves the recycled row views unchanged.
                if (item == null) return;
                TextView batchId = (TextView) holder.findView(R.id.batchinfoid);
                TextView outTime = (TextView) holder.findView(R.id.outtime);
                TextView expiryDate = (TextView) holder.findView(R.id.shelflifetime);
                TextView shelfLife = (TextView) holder.findView(R.id.shelflife);
                CheckBox checkBox = (CheckBox) holder.findView(R.id.checkBox);
                TextView available = (TextView) holder.findView(R.id.available);
                TextView stockNumber = (TextView) holder.findView(R.id.stock_number);
                RelativeLayout layout = (RelativeLayout) holder.findView(R.id.layout);
                TextView trayName = (TextView) holder.findView(R.id.tray_name);
                batchId.setText(BillUtils.concatAll("批号", ':', item.get("批号")));
                outTime.setText(BillUtils.concatAll("出厂日期", ':', item.get("出厂日期")));
                expiryDate.setText(BillUtils.concatAll("保质期截止日期", ':', item.get("保质期截止日期")));
                shelfLife.setText(BillUtils.concatAll("有效天数", ':', item.get("有效天数")));
                trayName.setText(BillUtils.concatAll("货位名称", ':', item.get("货位名称")));
                available.setVisibility(View.GONE);
                // When the visibility checks fail, quantities are masked as "***"; otherwise they
                // are formatted to BillUtils.priceScale places.
                if (isShowAvailable()) {
                    available.setText(BillUtils.concatAll("可用数量:", CommonUtils.formatMoneyScale(item.get("可用数量"), BillUtils.priceScale)));
                } else {
                    available.setText(BillUtils.concatAll("可用数量", ':', "***"));
                }
                if (isShowStock()) {
                    stockNumber.setText(BillUtils.concatAll("实际数量", ':', CommonUtils.formatMoneyScale(item.get("实际数量"), BillUtils.priceScale)));
                } else {
                    stockNumber.setText(BillUtils.concatAll("实际数量", ':', "***"));
                }
                // Re-applied on every bind because row views are recycled; the map, not the view,
                // holds the selection.
                checkBox.setChecked(CommonUtils.isTrue(item.get("ischoose")));
                // toggle the row's selection flag
                checkBox.setOnClickListener(v -> {
                    item.put("ischoose", Boolean.toString(!CommonUtils.isTrue(item.get("ischoose"))));
                    BatchListChoose.this.onItemClick(position);
                    notifyDataSetChanged();
                });
                // Tapping anywhere on the row does the same toggle as the checkbox, then redraws
                // all rows.
                layout.setOnClickListener(v -> {
                    item.put("ischoose", Boolean.toString(!CommonUtils.isTrue(item.get("ischoose"))));
                    BatchListChoose.this.onItemClick(position);
                    notifyDataSetChanged();
                });
            }

            @Override
            public int getLayoutId() {
                return R.layout.batchinfoitem;
            }
        };
        listView.setAdapter(dataAdapter);
        // Reuses the totalcount view as a button. Its 45dp height is converted to pixels, so a
        // density of 2.0 gives 90px.
        if (newBatchEnabled) {
            TextView newBatchButton = (TextView) findViewById(R.id.totalcount);
            newBatchButton.setText("新增批次");
            newBatchButton.setTextColor(Color.WHITE);
            newBatchButton.setGravity(Gravity.CENTER);
            newBatchButton.setHeight((int) (45.0f * getResources().getDisplayMetrics().density));
            newBatchButton.setBackgroundResource(R.drawable.loginbtn);
            newBatchButton.setVisibility(View.VISIBLE);
            newBatchButton.setOnClickListener(v -> {
                // The default expiry text is the goods "保质期" value followed by its unit, falling
                // back to "天" when the unit is empty; for example, "30" with no unit gives "30天".
                String keepUnit = goodsMap.get("保质期单位");
                if (BillUtils.isEmptyValue(keepUnit)) keepUnit = "天";
                String keepDate = goodsMap.get("保质期");
                String expiryDate = keepDate + keepUnit;
                DialogUtils.showBatchDialog(this, "", "", "", "", expiryDate, goodsMap, map -> {
                    // A null map from the dialog adds nothing. A returned map is tagged "new"="1"
                    // and appended, but its "ischoose" is not set here.
                    if (map != null) {
                        map.put("new", "1");
                        dataAdapter.add(map);
                    }
                });
            });
        }
    }

    @Override
    protected void onMenuItemClick(int position) {
        super.onMenuItemClick(position);
        TreeNode<Map<String, String>> node = menuAdapter.getItem(position);
        if (node == null) return;
        dataAdapter.clear();
        pageNo = 1;
        ssId = CommonUtils.toInt(node.getValue().get("编号"));
        loadBatches();
    }

    @Override
    protected void onLoadMore() {
        // Requests the current pageNo, which onDataLoaded has already advanced past the last
        // non-empty page.
        super.onLoadMore();
        loadBatches();
    }

    @Override
    protected void onActionViewClick() {
        super.onActionViewClick();
        // The result must be set before finish() so that the caller receives the selection.
        submitSelection();
        finish();
    }

    @Override
    protected void onMenuSelected(final TreeNode<Map<String, String>> node) {
        super.onMenuSelected(node);
        menuAdapter.setSelectMode(113);
        loadingCanceller.requestObjects(new DataCallback() {
            @Override
            public void onDataLoaded(List<Map<String, String>> list, String[] columns, boolean isEmpty) {
                BatchListChoose.this.menuAdapter.setColumns(columns);
                List<TreeNode<Map<String, String>>> temp = new ArrayList<>();
                for (Map<String, String> map : list) {
                    temp.add(new TreeNode(map));
                }
                node.addChildren(temp);
            }
            @Override
            public void onError(String msg, Exception e) {
                DialogUtils.showToast(BatchListChoose.this, msg);
            }
        }, 113, 20, 0, storeId, goodsId, "", 1);
    }

    @Override
    public void setColumns(String[] columns) {
        // Column names are forwarded so the list adapter can read row values by them.
        super.setColumns(columns);
        dataAdapter.setColumns(columns);
    }
}
