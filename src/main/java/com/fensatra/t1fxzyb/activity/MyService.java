package com.fensatra.t1fxzyb.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Locale;

import utils.DbDownloadTask;
import utils.PreferenceHelper;

/**
 * Background service of the main screen (started and stopped by NewMainActivity). It runs the
 * offline database download for OfflineManageFragment and keeps the app's traffic counters that
 * TrafficStatistics shows. Bound clients reach it through LocalBinder.
 */
public class MyService extends Service {

    public class LocalBinder extends Binder {
        public MyService getService() {
            return MyService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private DbDownloadTask downloadTask;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        refreshNetworkState();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        refreshNetworkState();
        if (downloadTask != null) {
            downloadTask.stop();
            downloadTask.release();
        }
        super.onDestroy();
    }

    private DbDownloadTask getDownloadTask() {
        if (downloadTask == null) downloadTask = new DbDownloadTask(this);
        return downloadTask;
    }

    public void setDownloadListener(DbDownloadTask.ProgressListener listener) {
        getDownloadTask().setListener(listener);
    }

    /**
     * true starts the download (or resumes it where it stopped) and reports true; false stops a
     * running download and reports false, so the caller's button shows the next action.
     */
    public boolean startOfflineDownload(boolean start) {
        if (start) {
            getDownloadTask().start();
            return true;
        }
        getDownloadTask().stop();
        return false;
    }

    /**
     * Adds the bytes this app sent and received since the last call to today's, this week's and
     * this month's counters of the network now in use (mobile or Wi-Fi), in the JSON of the
     * "traffic" preference. "total" holds the app's byte count at the last call; counters of a
     * day, week or month that has passed start again at 0.
     */
    public void refreshNetworkState() {
        SharedPreferences sp = PreferenceHelper.getAppPreferences(this);
        long current = Math.max(0, TrafficStats.getUidRxBytes(Process.myUid()))
                + Math.max(0, TrafficStats.getUidTxBytes(Process.myUid()));
        long now = System.currentTimeMillis();
        try {
            String data = sp.getString("traffic", null);
            JSONObject json = data == null || data.isEmpty() ? new JSONObject() : new JSONObject(data);
            long last = json.optLong("total", 0);
            // After a restart the counter begins again below the stored value.
            long delta = current >= last ? current - last : current;
            Calendar before = Calendar.getInstance(Locale.CHINA);
            before.setTimeInMillis(json.optLong("lastupdate", now));
            Calendar today = Calendar.getInstance(Locale.CHINA);
            today.setTimeInMillis(now);
            boolean newMonth = before.get(Calendar.YEAR) != today.get(Calendar.YEAR)
                    || before.get(Calendar.MONTH) != today.get(Calendar.MONTH);
            boolean newWeek = before.get(Calendar.YEAR) != today.get(Calendar.YEAR)
                    || before.get(Calendar.WEEK_OF_YEAR) != today.get(Calendar.WEEK_OF_YEAR);
            boolean newDay = newMonth || before.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR);
            String network = isWifi() ? "wifi" : "mobile";
            for (String period : new String[]{"today", "week", "month"}) {
                boolean reset = "today".equals(period) ? newDay : "week".equals(period) ? newWeek : newMonth;
                for (String type : new String[]{"mobile", "wifi"}) {
                    long value = reset ? 0 : json.optLong(period + type, 0);
                    if (type.equals(network)) value += delta;
                    json.put(period + type, value);
                }
            }
            json.put("total", current);
            json.put("lastupdate", now);
            sp.edit().putString("traffic", json.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean isWifi() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
