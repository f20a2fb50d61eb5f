/*
 * Installs MultiDex and initialises the Sophix patch manager in attachBaseContext, before the real
 * application starts. The nested stub names BaseApplication as that real application. Patch load
 * results are only written to the log.
 */
package com.fensatra.t1fxzyb.activity;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import androidx.multidex.MultiDex;

import com.taobao.sophix.SophixApplication;
import com.taobao.sophix.SophixEntry;
import com.taobao.sophix.SophixManager;

public class SophixStubApplication extends SophixApplication {
    private void initSophix() {
        // The app's versionName is reported to Sophix; if the package lookup throws, "1.0.0" is
        // used instead.
        String appVersion = "1.0.0";
        try {
            appVersion = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        final SophixManager instance = SophixManager.getInstance();
        instance.setContext(this)
                .setAppVersion(appVersion)
                .setAesKey(null)
                .setEnableDebug(false)
                .setEnableFullLog()
                .setPatchLoadStatusStub((mode, code, info, handlePatchVersion) -> {
                    // 补丁加载回调通知
                    if (code == 1) {
                        // 表明补丁加载成功
                        Log.i("SophixStubApplication", "sophix load patch success!");
                    } else if (code == 12) {
                        // 表明新补丁生效需要重启
                        Log.i("SophixStubApplication", "sophix preload patch success. restart app to make effect.");
                    }
                    // Every status code is logged here, including codes 1 and 12 handled above.
                    Log.i("SophixStubApplication", "sophix get result" + code + "?" + info);
                }).initialize();
    }

    @SophixEntry(BaseApplication.class)
    @Keep
    static class RealApplicationStub {
    }


    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex is installed before initSophix runs.
        MultiDex.install(this);
        initSophix();
    }
}
