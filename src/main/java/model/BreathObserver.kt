/*
 * Handles two local-broadcast actions while its activity is resumed: authorization-check results
 * and hot-patch messages. Failed checks increment the shared ScanCounter. The first three failures
 * show a warning that dismisses itself, and the fourth opens an exit dialog that stops the
 * service, clears the config cache and opens the login screen. Patch messages either pass a local
 * patch file to the SophixManager instance, or download a patch on an IO thread, verify it by MD5
 * and pass it on from the main thread. The status callback stores the patch timestamp and MD5 in
 * preferences.
 */
package model

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import api.ApiClient
import com.taobao.sophix.SophixManager
import com.taobao.sophix.a.e
import com.taobao.sophix.listener.PatchLoadStatusListener
import com.fensatra.t1fxzyb.activity.BaseActivity
import com.fensatra.t1fxzyb.activity.Login
import com.fensatra.t1fxzyb.activity.MyService
import entry.PatchInfo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.Request
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Locale
import java.util.concurrent.TimeUnit
import utils.CommonUtils
import utils.ConfigLoader
import utils.DialogUtils
import utils.PreferenceHelper

class BreathObserver(private val activity: BaseActivity) : LifecycleObserver {

    /**
     * Tracks whether the receiver is registered, so that destroy unregisters at most once per
     * registration.
     */
    private var registered = false

    /**
     * The receiver is created on first access and then reused, because unregistering needs the
     * same instance that was registered.
     */
    private val receiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    "com.fensatra.breath" -> {
                        // A missing msg extra becomes an empty string, which is only shown as the
                        // exit dialog text.
                        val type =
                                intent.getStringExtra("msg")
                                        ?: ""
                        val result = intent.getBooleanExtra("success", false)
                        if (result) {
                            // A success resets the counter, so only consecutive failures lead to
                            // logout. For example, fail, fail, success, fail leaves the count at
                            // 1.
                            ScanCounter.count = 0
                        } else {
                            val exit = intent.getBooleanExtra("exit", false)
                            if (!exit) {
                                // Counts 1, 2 and 3 each show a warning; the fourth consecutive
                                // failure, at count 4, shows the exit dialog instead.
                                ScanCounter.count += 1
                                if (ScanCounter.count <= 3) {
                                    val dialog = DialogUtils.createAlertDialog(activity, "授权校验失败${ScanCounter.count}次,三次后即将退出登陆，请注意保存单据和设置", null)
                                    // Dismiss the warning automatically after 30 seconds
                                    Observable.just(dialog).delay(30L, TimeUnit.SECONDS).subscribe {
                                        if (dialog.isShowing) {
                                            dialog.dismiss()
                                        }
                                    }
                                } else {
                                    showExitDialog("授权校验失败过多，请重新登陆")
                                }
                            } else {
                                // A failure marked exit skips the counter and shows the sender's
                                // message directly.
                                showExitDialog(type)
                            }
                        }
                    }
                    "com.fensatra.light.message" -> {
                        val sophixManager = SophixManager.getInstance() as e
                        val patchPath = intent.getStringExtra("file")
                        val patch: PatchInfo? = intent.getParcelableExtra("patch")
                        // A message carrying neither a file path nor patch info is ignored.
                        if (patchPath == null && patch == null) {
                            return
                        }
                        val resultCallback = object : PatchLoadStatusListener {
                            override fun onLoad(type: Int, code: Int, info: String?, handle: Int) {
                                // Status code 12 logs a preload-success message, and a dialog is
                                // posted through runOnUiThread so it appears on the main thread
                                // whatever thread delivers the callback.
                                if (code == 12) {
                                    Log.i("com.fensatra.light.message", "sophix preload patch success. restart app to make effect.")

                                    activity.runOnUiThread {
                                        DialogUtils.showMessageDialog(activity, "应用补丁更新成功，需要手动退出应用重进生效", null)
                                    }

                                }
                                // For code 12 or 1, the timestamp and MD5 are saved only when the
                                // message carried patch info; a message with only a local file
                                // path stores nothing.
                                if (code == 12 || code == 1) {
                                    patch?.let {
                                        PreferenceHelper.putAppValue(activity, "patchTime", it.timeStamp)
                                        PreferenceHelper.putAppValue(activity, "patchMd5", it.patchMd5)
                                    }
                                }
                                Log.i("com.fensatra.light.message", "sophix status code $code info $info $handle")
                            }
                        }
                        // A path to a missing file is silently skipped. The same message can carry
                        // both a path and patch info, in which case the download below also runs.
                        if (patchPath != null) {
                            val file = File(patchPath)
                            if (file.exists()) {
                                sophixManager.a(file.absolutePath, resultCallback)
                            }
                        }
                        if (patch == null) {
                            return
                        }
                        // Because of subscribeOn(Schedulers.io()), this map, including the
                        // blocking network call, runs on an IO thread; its result is delivered on
                        // the main thread.
                        Observable.just(patch).map(Function<PatchInfo, File> {
                            // Verify the installed APK before downloading the patch
                            val apk = File(activity.packageManager.getApplicationInfo(activity.packageName, 0).sourceDir)
                            // When checkMd5 is false, the installed APK is not checked. Both
                            // hashes are lowercased before comparing, so differences in hex case
                            // do not cause a mismatch.
                            val check = if (it.checkMd5) {
                                apk.exists() && CommonUtils.md5Hex(FileInputStream(apk)).lowercase(Locale.CHINA) == it.apkMd5.lowercase(Locale.CHINA)
                            } else true
                            if (!check) {
                                throw IllegalArgumentException("原始文件APK校验失败")
                            }
                            // execute() is synchronous, which is acceptable here only because this
                            // code runs on the IO scheduler. A null response body falls through to
                            // the elvis throw below.
                            ApiClient.client.newCall(Request.Builder().also { request ->
                                request.url(it.url)
                            }.build()).execute().body?.byteStream()?.use { stream ->
                                val patchFile = File(activity.externalCacheDir, "sophix-patch.jar")
                                FileOutputStream(patchFile).use { fos ->
                                    stream.copyTo(fos)
                                    fos.flush()
                                }
                                val source = FileInputStream(patchFile)
                                val md5 = CommonUtils.md5Hex(source)
                                // On an MD5 mismatch, use returns null, which the elvis turns into
                                // the "download failed" exception.
                                if (md5.lowercase(Locale.CHINA) == it.patchMd5.lowercase(Locale.CHINA)) {
                                    patchFile
                                } else null
                            } ?: throw IllegalArgumentException("下载更新补丁文件失败")
                        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(Consumer {
                            // The verified file's path is passed together with the same status
                            // callback used for local files.
                            sophixManager.a(it.absolutePath, resultCallback)
                        }, Consumer {
                            // Any exception thrown in the map step, whether from the APK check,
                            // the network or the MD5 check, ends here as an error toast.
                            DialogUtils.showErrorToast(activity, it)
                        })
                    }
                }
            }
        }
    }


    init {
        // Registering in init means that constructing the observer is enough to tie it to the
        // activity's lifecycle.
        activity.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_STOP)
    fun destroy() {
        if (registered) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver)
            registered = false
        }
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
    fun registerReceiver() {
        // Once the failure count exceeds 3, resuming no longer registers the receiver, so neither
        // check results nor patch messages are handled until the count is 3 or lower again.
        if (ScanCounter.count <= 3) {
            val filter = IntentFilter()
            filter.addAction("com.fensatra.breath")
            filter.addAction("com.fensatra.light.message")
            LocalBroadcastManager.getInstance(activity)
                    .registerReceiver(receiver, filter)
            registered = true
        }
    }

    private fun showExitDialog(message: String) {
        // The receiver is unregistered before the dialog appears, so further broadcasts cannot
        // stack more dialogs on top.
        destroy()
        val listener = DialogInterface.OnClickListener { _, _ ->
            activity.stopService(Intent(activity, MyService::class.java))
            ConfigLoader.clearCache()
            activity.startActivity(Intent(activity, Login::class.java))
        }
        // The same listener is passed for both buttons, so either choice stops the service, clears
        // the cache and opens the login screen.
        DialogUtils.showConfirmDialogFlag(activity, message, listener, listener, false)
    }
}
