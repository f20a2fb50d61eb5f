/*
 * Shows mobile and Wi-Fi data use for today, this week and this month in a three-row table, read
 * from a JSON string stored under "traffic" in the app preferences. onCreate binds MyService. The
 * table is built only once the binding connects, because initListView asks the service to refresh
 * before it reads the stored counters. A button overwrites the stored JSON with zeroed counters
 * and the current time, then rebuilds the rows. The binding is released in onDestroy.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.PayDetailAdapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.fensatra.light.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import utils.BillUtils;
import utils.CommonUtils;
import utils.PreferenceHelper;

public class TrafficStatistics extends BaseActivity {

    private PayDetailAdapter listAdapter;
    private String[] headers;
    private MyService service;
    private ServiceConnection serviceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText = "流量统计";
        actionVisible = false;
        filterVisible = false;
        titleClickable = false;

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                MyService.LocalBinder binder = (MyService.LocalBinder) service;
                // The qualified name is needed because the callback parameter named service hides
                // the field.
                TrafficStatistics.this.service = binder.getService();
                // The list is set up only after the binding connects, so until then the screen
                // shows no table.
                initListView();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(new Intent(this, MyService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the bindService call in onCreate.
        unbindService(serviceConnection);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.traffic);
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setToolbar(toolbar);
    }

    private void loadStatistics() {
        if (service != null) {
            service.refreshNetworkState();
        }

        // 读取保存的流量数据
        SharedPreferences sp = PreferenceHelper.getAppPreferences(TrafficStatistics.this);
        String data = sp.getString("traffic", null);
        // A missing or empty string leaves the table with no rows.
        if (data != null && !"".equals(data)) {
            try {
                // Malformed JSON or a missing key throws JSONException, which is caught below. Any
                // rows added before the failure stay in the table.
                JSONObject json = new JSONObject(new JSONTokener(data));

                Map<String, String> map = new HashMap<>();
                // Map keys come from headers, so initListView must load the header array before
                // this runs, and the array needs at least four entries.
                map.put(headers[0], "今日");
                // Stored byte counts are divided by 1024 to get KB. For example, 1536 bytes become
                // 1.5 and are formatted to two places before "KB" is appended.
                map.put(headers[1], BillUtils.concatAll(CommonUtils.formatMoneyScale(json.getLong("todaymobile") / 1024f, 2), "KB"));
                map.put(headers[2], BillUtils.concatAll(CommonUtils.formatMoneyScale(json.getLong("todaywifi") / 1024f, 2), "KB"));
                map.put(headers[3], BillUtils.concatAll(CommonUtils.formatMoneyScale((json.getLong("todaymobile") + json.getLong("todaywifi")) / 1024f, 2), "KB"));
                listAdapter.add(map);

                map = new HashMap<>();
                map.put(headers[0], "本周");
                // The week and month per-network cells use the default money format, while every
                // total column uses two places.
                map.put(headers[1], BillUtils.concatAll(CommonUtils.formatMoneyDefault(json.getLong("weekmobile") / 1024f), "KB"));
                map.put(headers[2], BillUtils.concatAll(CommonUtils.formatMoneyDefault(json.getLong("weekwifi") / 1024f), "KB"));
                map.put(headers[3], BillUtils.concatAll(CommonUtils.formatMoneyScale((json.getLong("weekmobile") + json.getLong("weekwifi")) / 1024f, 2), "KB"));
                listAdapter.add(map);

                map = new HashMap<>();
                map.put(headers[0], "本月");
                map.put(headers[1], BillUtils.concatAll(CommonUtils.formatMoneyDefault(json.getLong("monthmobile") / 1024f), "KB"));
                map.put(headers[2], BillUtils.concatAll(CommonUtils.formatMoneyDefault(json.getLong("monthwifi") / 1024f), "KB"));
                map.put(headers[3], BillUtils.concatAll(CommonUtils.formatMoneyScale((json.getLong("monthmobile") + json.getLong("monthwifi")) / 1024f, 2), "KB"));
                listAdapter.add(map);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initListView() {
        ListView listView = findViewById(R.id.listView);
        Button button = findViewById(R.id.button);
        listAdapter = new PayDetailAdapter(this);

        listAdapter.setCategory(30);
        // The headers are loaded before loadStatistics below because they serve as its row keys.
        headers = getResources().getStringArray(R.array.traffichead);
        listAdapter.setGravity(Gravity.LEFT);
        listAdapter.attachListView(listView, false);
        listAdapter.updateHeader(headers);
        listAdapter.setDetailEnabled(false);
        listView.setAdapter(listAdapter);
        listAdapter.setExpanded(true);

        loadStatistics();

        // The reset writes all six counters and "total" as zero, and "lastupdate" as the current
        // time in milliseconds. apply updates the in-memory preferences at once, so the reload
        // below already reads the zeroed values.
        button.setOnClickListener(v -> {
            SharedPreferences sp = PreferenceHelper.getAppPreferences(TrafficStatistics.this);
            Map<String, Long> map = new HashMap<>();
            Date date = new Date();
            map.put("todaywifi", 0L);
            map.put("todaymobile", 0L);
            map.put("weekmobile", 0L);
            map.put("weekwifi", 0L);
            map.put("monthwifi", 0L);
            map.put("monthmobile", 0L);
            map.put("lastupdate", date.getTime());
            map.put("total", 0L);
            JSONObject json = new JSONObject(map);

            SharedPreferences.Editor editor = sp.edit();
            editor.putString("traffic", json.toString());
            editor.apply();

            // The table is cleared first because loadStatistics only appends rows.
            listAdapter.clear();
            loadStatistics();
        });
    }
}
