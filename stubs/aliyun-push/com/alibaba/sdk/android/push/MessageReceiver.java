// Stand-in for the Aliyun EMAS push SDK (com.alibaba.sdk.android.push): the base class of the app's
// push receiver. There is no push channel in this build; anything in the process (a test, a local
// sender) can deliver a push by broadcasting an Intent with one of the ACTION_* actions below and
// the EXTRA_* extras. onReceive reads the intent and calls the matching callback; subclasses
// override the callbacks they care about (the defaults only log).
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    private static final String TAG = "MessageReceiver";

    /** A pass-through message: EXTRA_MESSAGE (CPushMessage) or EXTRA_MESSAGE_ID/EXTRA_TITLE/EXTRA_CONTENT. */
    public static final String ACTION_MESSAGE = "com.alibaba.sdk.android.push.action.MESSAGE";
    /** A notification arrived: EXTRA_TITLE, EXTRA_SUMMARY, EXTRA_EXTRA_MAP (Bundle or Map). */
    public static final String ACTION_NOTIFICATION = "com.alibaba.sdk.android.push.action.NOTIFICATION";
    /** A notification arrived while the app is in front: as ACTION_NOTIFICATION plus EXTRA_OPEN_*. */
    public static final String ACTION_NOTIFICATION_IN_APP = "com.alibaba.sdk.android.push.action.NOTIFICATION_IN_APP";
    /** A notification was opened: EXTRA_TITLE, EXTRA_SUMMARY, EXTRA_EXTRA_MAP (String). */
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.sdk.android.push.action.NOTIFICATION_OPENED";
    /** A notification without an action was clicked: extras as ACTION_NOTIFICATION_OPENED. */
    public static final String ACTION_NOTIFICATION_CLICKED_NO_ACTION = "com.alibaba.sdk.android.push.action.NOTIFICATION_CLICKED_NO_ACTION";
    /** A notification was removed: EXTRA_MESSAGE_ID. */
    public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.sdk.android.push.action.NOTIFICATION_REMOVED";

    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_MESSAGE_ID = "messageId";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_SUMMARY = "summary";
    public static final String EXTRA_EXTRA_MAP = "extraMap";
    public static final String EXTRA_OPEN_TYPE = "openType";
    public static final String EXTRA_OPEN_ACTIVITY = "openActivity";
    public static final String EXTRA_OPEN_URL = "openUrl";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        String title = intent.getStringExtra(EXTRA_TITLE);
        String summary = intent.getStringExtra(EXTRA_SUMMARY);
        if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, readMessage(intent));
        } else if (ACTION_NOTIFICATION.equals(action)) {
            onNotification(context, title, summary, readMap(intent));
        } else if (ACTION_NOTIFICATION_IN_APP.equals(action)) {
            onNotificationReceivedInApp(context, title, summary, readMap(intent),
                    intent.getIntExtra(EXTRA_OPEN_TYPE, 0),
                    intent.getStringExtra(EXTRA_OPEN_ACTIVITY),
                    intent.getStringExtra(EXTRA_OPEN_URL));
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            onNotificationOpened(context, title, summary, readMapText(intent));
        } else if (ACTION_NOTIFICATION_CLICKED_NO_ACTION.equals(action)) {
            onNotificationClickedWithNoAction(context, title, summary, readMapText(intent));
        } else if (ACTION_NOTIFICATION_REMOVED.equals(action)) {
            onNotificationRemoved(context, intent.getStringExtra(EXTRA_MESSAGE_ID));
        } else {
            Log.w(TAG, "unknown push action " + action);
        }
    }

    protected void onMessage(Context context, CPushMessage message) {
        Log.i(TAG, "onMessage " + message);
    }

    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        Log.i(TAG, "onNotification " + title + ": " + summary + " " + extraMap);
    }

    protected void onNotificationReceivedInApp(Context context, String title, String summary,
                                               Map<String, String> extraMap, int openType,
                                               String openActivity, String openUrl) {
        Log.i(TAG, "onNotificationReceivedInApp " + title + ": " + summary);
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.i(TAG, "onNotificationOpened " + title + ": " + summary);
    }

    protected void onNotificationClickedWithNoAction(Context context, String title, String summary,
                                                     String extraMap) {
        Log.i(TAG, "onNotificationClickedWithNoAction " + title + ": " + summary);
    }

    protected void onNotificationRemoved(Context context, String messageId) {
        Log.i(TAG, "onNotificationRemoved " + messageId);
    }

    private static CPushMessage readMessage(Intent intent) {
        Parcelable p = intent.getParcelableExtra(EXTRA_MESSAGE);
        if (p instanceof CPushMessage) {
            return (CPushMessage) p;
        }
        return new CPushMessage(intent.getStringExtra(EXTRA_MESSAGE_ID),
                intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_CONTENT));
    }

    /** The extra map as a Map: from a Bundle of strings or a Serializable Map. */
    private static Map<String, String> readMap(Intent intent) {
        Map<String, String> result = new LinkedHashMap<>();
        Bundle extras = intent.getExtras();
        Object value = extras == null ? null : extras.get(EXTRA_EXTRA_MAP);
        if (value instanceof Bundle) {
            Bundle bundle = (Bundle) value;
            for (String key : bundle.keySet()) {
                Object v = bundle.get(key);
                result.put(key, v == null ? null : String.valueOf(v));
            }
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                result.put(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        } else if (value != null) {
            Log.w(TAG, "extraMap of unexpected type " + value.getClass().getName());
        }
        return result;
    }

    /** The extra map as text: a String extra as given, or a Map/Bundle written as JSON. */
    private static String readMapText(Intent intent) {
        Bundle extras = intent.getExtras();
        Object value = extras == null ? null : extras.get(EXTRA_EXTRA_MAP);
        if (value == null || value instanceof String) {
            return (String) value;
        }
        return new JSONObject(readMap(intent)).toString();
    }
}
