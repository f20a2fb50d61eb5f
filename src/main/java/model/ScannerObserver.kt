/*
 * Turns scanner broadcast intents into values on a LiveData while the owning lifecycle is resumed.
 * The observer adds itself to the lifecycle when constructed; ON_RESUME registers one receiver for
 * seven actions, and ON_STOP unregisters it, with the registered flag keeping both calls
 * idempotent. Each intent is decoded per action, from a string extra or from a byte array plus a
 * length, and is then posted to scannedData.
 */
package model

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.fensatra.t1fxzyb.activity.BaseActivity
import utils.DialogUtils.showToast
import utils.BillUtils

class ScannerObserver(private val context: Context, private val lifecycle: Lifecycle) : LifecycleObserver {

    val scannedData = MutableLiveData<String>()

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun destroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so an ON_STOP without a prior ON_RESUME must skip it.
        if (registered)
            context.unregisterReceiver(receiver)
        registered = false
    }

    /**
     * Initialised before the trailing init block runs, because property initialisers and init
     * blocks execute in declaration order.
     */
    private var registered = false

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun registerReceiver() {
        // Stops a second registration when ON_RESUME repeats without an ON_STOP in between.
        if (registered) return
        IntentFilter()
            .apply {
                addAction("com.android.server.scannerservice.broadcast")
                addAction("urovo.rcv.message")
                addAction("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED")
                addAction("com.rscja.android.DATA_RESULT")
                addAction("scan.rcv.message")
                addAction("nlscan.action.SCANNER_RESULT")
                addAction("android.scanservice.action.UPLOAD_BARCODE_DATA")
            }
            .let { context.registerReceiver(receiver, it) }
        registered = true
    }

    /**
     * Lazy, so register and unregister get the same instance, which unregisterReceiver needs to
     * match.
     */
    private val receiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val extras = intent.extras ?: return
                // Broadcasts that arrive while the lifecycle is started but paused are dropped
                // here; actions that match no branch below are ignored.
                if(lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    when (BillUtils.toStringOrEmpty(intent.action)) {
                        "com.android.server.scannerservice.broadcast" -> {
                            // Trimming on <= ' ' strips control characters as well as spaces, such
                            // as a trailing CR or LF.
                            scannedData.setValue(extras.getString("scannerdata", "").trim { it <= ' ' })
                        }
                        "urovo.rcv.message" -> {
                            val byteArray = extras.getByteArray("barocode") ?: return
                            // The length is clamped to the array, so a length of 20 with 12 bytes
                            // decodes 12 bytes, and a negative length decodes none.
                            val size = extras.getInt("length", 0).coerceIn(0, byteArray.size)
                            scannedData.setValue(String(byteArray, 0, size).trim { it <= ' ' })
                        }
                        "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED" -> {
                            scannedData.setValue(extras.getString("data", ""))
                        }
                        "com.rscja.android.DATA_RESULT" -> {
                            scannedData.setValue(extras.getString("data", ""))
                        }
                        "scan.rcv.message" -> {
                            val byteArray = extras.getByteArray("barocode") ?: return
                            val size = extras.getInt("length", 0).coerceIn(0, byteArray.size)
                            scannedData.setValue(String(byteArray, 0, size).trim { it <= ' ' })
                        }
                        "nlscan.action.SCANNER_RESULT" -> {
                            val barcode1 = intent.getStringExtra("SCAN_BARCODE1")
                            val barcode2 = intent.getStringExtra("SCAN_BARCODE2")
                            val type = intent.getIntExtra("SCAN_BARCODE_TYPE", -1)
                            val state = intent.getStringExtra("SCAN_STATE")
                            // Publishes only when the state is "ok" and a barcode is present;
                            // otherwise the state string goes to showToast.
                            if ("ok" == state && barcode1 != null) {
                                (this@ScannerObserver.context as? BaseActivity)?.clearFocusAndHideKeyboard()
                                scannedData.setValue(barcode1.trim { it <= ' ' })
                            } else {
                                showToast(this@ScannerObserver.context, state)
                            }
                        }
                        "android.scanservice.action.UPLOAD_BARCODE_DATA" -> {
                            // trim() uses Kotlin's whitespace test, unlike the <= ' ' lambda in
                            // the other branches.
                            scannedData.setValue(extras.getString("barcode", "").trim())
                        }
                    }
                }
            }
        }
    }

    /**
     * addObserver can dispatch events synchronously up to the current state, so this block comes
     * last, after the receiver and flag are set up.
     */
    init {
        lifecycle.addObserver(this)
    }
}
