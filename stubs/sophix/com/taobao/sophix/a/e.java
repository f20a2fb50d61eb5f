/*
 * Stand-in for the Aliyun Sophix hot-fix SDK: its manager implementation, which the SDK ships
 * under this (vendor-obfuscated) name and which the app casts SophixManager.getInstance() to in
 * order to load a patch file it downloaded itself. This stand-in applies no patches: loading a
 * file reports a failure to the listener.
 */
package com.taobao.sophix.a;

import android.util.Log;

import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

import java.io.File;

public class e extends SophixManager {
    /** Mode and code the listener receives: a local patch load that did not apply. */
    private static final int MODE_LOCAL = 2;
    private static final int CODE_LOAD_FAILED = 7;

    /**
     * Loads the patch at patchPath: the stand-in never applies one, and says so.
     */
    public void a(String patchPath, PatchLoadStatusListener listener) {
        String info = new File(patchPath).isFile()
                ? "patches are not applied by this stand-in: " + patchPath
                : "no patch file at " + patchPath;
        Log.i("SophixManager", info);
        if (listener != null) listener.onLoad(MODE_LOCAL, CODE_LOAD_FAILED, info, 0);
    }
}
