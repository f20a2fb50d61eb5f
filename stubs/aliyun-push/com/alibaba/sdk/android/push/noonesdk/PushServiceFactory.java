// Stand-in for the Aliyun EMAS push SDK (com.alibaba.sdk.android.push.noonesdk): hands out the
// CloudPushService. Its device ids are made once per install from random bytes and kept in the
// app's SharedPreferences; when no application context can be found they are kept in memory for
// the life of the process. Nothing is registered with any server.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.UUID;

public class PushServiceFactory {
    private static final String TAG = "PushServiceFactory";
    private static final String PREFS = "aliyun_push_stand_in";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_UT_DEVICE_ID = "utDeviceId";

    private static final LocalPushService service = new LocalPushService();

    private PushServiceFactory() {
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }

    private static final class LocalPushService implements CloudPushService {
        private String deviceId;
        private String utDeviceId;

        @Override
        public synchronized String getDeviceId() {
            load();
            return deviceId;
        }

        @Override
        public synchronized String getUTDeviceId() {
            load();
            return utDeviceId;
        }

        private void load() {
            if (deviceId != null && utDeviceId != null) {
                return;
            }
            Context context = currentApplication();
            SharedPreferences prefs = context == null ? null
                    : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            if (prefs != null) {
                deviceId = prefs.getString(KEY_DEVICE_ID, null);
                utDeviceId = prefs.getString(KEY_UT_DEVICE_ID, null);
            }
            boolean created = false;
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString().replace("-", "").toLowerCase(Locale.ROOT);
                created = true;
            }
            if (utDeviceId == null) {
                byte[] bytes = new byte[18];
                new SecureRandom().nextBytes(bytes);
                utDeviceId = Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
                created = true;
            }
            if (created && prefs != null) {
                prefs.edit().putString(KEY_DEVICE_ID, deviceId).putString(KEY_UT_DEVICE_ID, utDeviceId).apply();
            }
        }
    }

    /** The process's Application, read from the framework's ActivityThread; null if unavailable. */
    private static Context currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app instanceof Context ? (Context) app : null;
        } catch (Throwable t) {
            Log.w(TAG, "no application context, device ids kept in memory only", t);
            return null;
        }
    }
}
