/*
 * Shows a paged list of delivery addresses for one trading partner and returns the tapped one to
 * the caller. loadContent sets up the list and adapter and requests the first page. Each non-empty
 * page is appended and advances pageNo, and pull-to-load requests the next page. Tapping a row
 * copies all of its fields into the result intent and finishes with result code 107.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.DataAdapter;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import com.fensatra.light.R;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import utils.BillUtils;

/**
 * 选择送货地址
 */
public class DeliveryAddChoose extends BaseListActivity2 {
    private DataAdapter<Map<String, String>> adapter;
    /**
     * Read from the "partnerid" extra in onCreate and passed with each page request.
     */
    private int partnerId = 0;
    /**
     * Next page to request. It starts at 1 and only advances after a non-empty page.
     */
    private int pageNo = 1;

    @Override
    protected void loadContent() {
        listView.setPadding(0, 0, 0, 0);
        listView.setDivider(new ColorDrawable(0x88CCCCCC));
        // One density-independent pixel converted to pixels, so the divider is about 1dp thick on
        // any screen.
        listView.setDividerHeight((int) (getResources().getDisplayMetrics().density));
        adapter = new DataAdapter<Map<String, String>>(this) {
            @Override
            public int getLayoutId() {
                return R.layout.adapter_deliveryadd;
            }

            @Override
            public void bindHolder(final ViewHolder holder, final int position) {
                final Map<String, String> deliveryMap = getItem(position);
                if (deliveryMap == null)
                    return;
                TextView deliveryname = (TextView) holder.findView(R.id.deliveryname);
                TextView deliveryadd = (TextView) holder.findView(R.id.deliveryadd);
                TextView deliverytel = (TextView) holder.findView(R.id.deliverytel);
                TextView deliveryphone = (TextView) holder.findView(R.id.deliveryphone);

                // Each row line is built as label, colon and the map value, using the map's keys
                // as labels.
                deliveryname.setText(BillUtils.concatAll(new Serializable[]{"联系人", ':', deliveryMap.get("联系人")}));
                deliveryadd.setText(BillUtils.concatAll(new Serializable[]{"地址", ':', deliveryMap.get("地址")}));
                deliverytel.setText(BillUtils.concatAll(new Serializable[]{"手机", ':', deliveryMap.get("手机")}));
                deliveryphone.setText(BillUtils.concatAll(new Serializable[]{"联系电话", ':', deliveryMap.get("联系电话")}));

            }
        };
        listView.setAdapter(adapter);
        loadData();
    }

    @Override
    protected void onItemClick(int position) {
        // Every entry of the row map becomes a string extra with the same key, so the caller reads
        // the same keys the list shows.
        super.onItemClick(position);
        Map<String, String> map = adapter.getItem(position);
        if (map == null) return;
        Intent intent = new Intent();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }

        setResult(107, intent);
        finish();
    }

    private void loadData() {
        // Requests up to 20 rows of data set 107 for the current page and partner, plus the
        // caller's "vipNo" extra, which defaults to 0.
        loadingCanceller.requestObjects(this, 107, 20, pageNo, partnerId, getIntent().getIntExtra("vipNo", 0));
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> result, String[] keys, boolean isEmpty) {
        super.onDataLoaded(result, keys, isEmpty);
        // An empty page leaves pageNo unchanged, so the next load retries the same page.
        if (!isEmpty) {
            adapter.addAll(result);
            pageNo++;
        }
    }

    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        loadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        partnerId = getIntent().getIntExtra("partnerid", 0);

        titleText = "送货地址列表";
        searchLayoutVisible = false;
        drawerEnabled = false;
        actionVisible = false;
        pullRefreshEnabled = false;
        // Only loading more at the bottom is enabled; pull-to-refresh is turned off, so the list
        // is never cleared and reloaded.
        pullLoadEnabled = true;
    }
}
