// Stand-in for the Aliyun Sophix hot-fix SDK (com.taobao.sophix): the callback through which
// SophixManager reports the outcome of a patch query or load (mode, result code, message, patch
// version). The app treats code 1 as "patch loaded" and 12 as "patch preloaded, restart needed".
package com.taobao.sophix.listener;

public interface PatchLoadStatusListener {
    void onLoad(int mode, int code, String info, int handlePatchVersion);
}
