// Stand-in for the Umeng analytics SDK (com.umeng.analytics): records custom events, event values,
// reported errors and the first-launch event in a bounded in-memory list (newest kept) and writes
// each one to the log. Nothing leaves the device. Whether the first-launch event was already
// recorded is kept in the app's SharedPreferences, so it is recorded once per install.
package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static final int MAX_EVENTS = 200;
    private static final String PREFS = "umeng_stand_in";
    private static final String KEY_FIRST_LAUNCH = "first_launch_recorded";

    private static final ArrayDeque<String> events = new ArrayDeque<>();

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("event " + eventId + " label=" + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record("event " + eventId + " " + (map == null ? "{}" : map.toString()));
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        record("event " + eventId + " value=" + value + " " + (map == null ? "{}" : map.toString()));
    }

    public static void reportError(Context context, Throwable error) {
        if (error == null) {
            return;
        }
        record("error " + Log.getStackTraceString(error));
    }

    /**
     * Records the given values as the first-launch event, once per install; later calls are
     * ignored.
     */
    public static void setFirstLaunchEvent(Context context, List<String> values) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            if (prefs.getBoolean(KEY_FIRST_LAUNCH, false)) {
                return;
            }
            prefs.edit().putBoolean(KEY_FIRST_LAUNCH, true).apply();
        }
        record("first launch " + (values == null ? "[]" : values.toString()));
    }

    private static void record(String entry) {
        synchronized (events) {
            if (events.size() >= MAX_EVENTS) {
                events.removeFirst();
            }
            events.addLast(entry);
        }
        Log.i(TAG, entry);
    }
}
