// Stand-in for the Aliyun Sophix hot-fix SDK (com.taobao.sophix): the patch manager. It keeps the
// settings given through the builder-style setters, checks them in initialize(), and answers
// queryAndLoadNewPatch() with "no patch": this build has no patch server, so no patch is ever
// downloaded or loaded. Results go to the PatchLoadStatusListener set with
// setPatchLoadStatusStub, if any, and to the log. Nothing leaves the device.
package com.taobao.sophix;

import android.app.Application;
import android.util.Log;

import com.taobao.sophix.listener.PatchLoadStatusListener;

public class SophixManager {
    private static final String TAG = "SophixManager";

    // Result codes of this stand-in. The app itself only looks for 1 (loaded) and 12 (preloaded),
    // which this stand-in never reports because it never has a patch.
    private static final int CODE_NO_PATCH = 6;
    private static final int CODE_NOT_INITIALIZED = 13;

    private static final int MODE_QUERY = 1;

    private static SophixManager instance;

    private Application context;
    private String appVersion;
    private String aesKey;
    private boolean enableDebug;
    private boolean enableFullLog;
    private PatchLoadStatusListener listener;
    private boolean initialized;

    protected SophixManager() {
    }

    public static synchronized SophixManager getInstance() {
        if (instance == null) {
            instance = new com.taobao.sophix.a.e();
        }
        return instance;
    }

    public SophixManager setContext(Application context) {
        this.context = context;
        return this;
    }

    public SophixManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public SophixManager setAesKey(String aesKey) {
        // A key, when given, is 16 characters (AES-128); null means patches are not encrypted.
        if (aesKey != null && aesKey.length() != 16) {
            Log.w(TAG, "AES key must be 16 characters, ignoring it");
            aesKey = null;
        }
        this.aesKey = aesKey;
        return this;
    }

    public SophixManager setEnableDebug(boolean enableDebug) {
        this.enableDebug = enableDebug;
        return this;
    }

    public SophixManager setEnableFullLog() {
        this.enableFullLog = true;
        return this;
    }

    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Checks the settings and marks the manager ready. There is no stored patch to load, so this
     * reports nothing to the listener.
     */
    public void initialize() {
        if (context == null) {
            throw new IllegalStateException("SophixManager.setContext must be called before initialize");
        }
        if (appVersion == null || appVersion.length() == 0) {
            appVersion = "1.0.0";
        }
        initialized = true;
        if (enableDebug || enableFullLog) {
            Log.i(TAG, "initialized for " + context.getPackageName() + " version " + appVersion
                    + (aesKey != null ? ", encrypted patches" : "") + "; no patch installed");
        }
    }

    /**
     * Asks for a new patch. No patch source exists in this build, so the answer is always
     * "no patch" (or "not initialized" if initialize() has not run), reported to the listener.
     */
    public void queryAndLoadNewPatch() {
        if (!initialized) {
            report(MODE_QUERY, CODE_NOT_INITIALIZED, "SophixManager is not initialized");
            return;
        }
        report(MODE_QUERY, CODE_NO_PATCH, "no new patch for version " + appVersion);
    }

    private void report(int mode, int code, String info) {
        Log.i(TAG, "mode " + mode + " code " + code + ": " + info);
        PatchLoadStatusListener l = listener;
        if (l != null) {
            l.onLoad(mode, code, info, 0);
        }
    }
}
