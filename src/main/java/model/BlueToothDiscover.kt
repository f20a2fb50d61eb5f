/*
 * Discovers nearby Bluetooth devices and follows their pairing, publishing the results through
 * LiveData fields for observers. As a lifecycle observer, it registers a broadcast receiver on
 * resume and seeds the device list with the already bonded devices; on stop it unregisters. The
 * receiver appends each found device to the shared list, restarts discovery on adapter state
 * changes and flags the end of discovery. On bond changes it shows a toast with the outcome and
 * publishes a newly bonded device. The registered flag keeps registration and unregistration
 * paired.
 */
package model

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import java.util.ArrayList
import utils.BillUtils
import utils.DialogUtils

class BlueToothDiscover(private val context: Context) : LifecycleObserver {
    private var registered = false
    /**
     * getDefaultAdapter returns null on hardware without Bluetooth, which is why every adapter use
     * is a safe call.
     */
    val adapter = BluetoothAdapter.getDefaultAdapter()
    val devices = MutableLiveData<MutableList<BluetoothDevice>>()
    val pairedDevice = MutableLiveData<BluetoothDevice>()
    val discoveryFinished = MutableLiveData<Boolean>()
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                    discoveryFinished.setValue(true)
                }
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // Any adapter state change, such as Bluetooth being switched on, starts a new
                    // discovery.
                    adapter?.startDiscovery()
                }
                BluetoothDevice.ACTION_FOUND -> {
                    // The existing list object is mutated and then set again, so observers receive
                    // the same instance with the new device appended. A fresh list is created only
                    // when no list has been published yet.
                    val devs = devices.getValue() ?: ArrayList<BluetoothDevice>()
                    val bd = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    if (null != bd) {
                        devs.add(bd);
                        devices.setValue(devs)
                    }
                }
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                    val bd = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    if (null != bd) {
                        // Only the bonded and unbonded end states are reported; the intermediate
                        // bonding state falls through without effect.
                        if (bd.bondState == BluetoothDevice.BOND_BONDED) {
                            DialogUtils.showToast(this@BlueToothDiscover.context, BillUtils.concatAll(bd.name, "配对成功！"))
                            pairedDevice.setValue(bd)
                        } else if (bd.bondState == BluetoothDevice.BOND_NONE) {
                            DialogUtils.showToast(this@BlueToothDiscover.context, BillUtils.concatAll(bd.name, "配对失败！"))
                        }
                    }
                }
            }
        }
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_STOP)
    fun destroy() {
        // unregisterReceiver throws for a receiver that is not registered, so it runs only after a
        // matching registration.
        if (registered) {
            context.unregisterReceiver(receiver)
        }
        registered = false
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
    fun registerReceiver() {
        // ON_RESUME can fire many times, so the early return prevents registering the same
        // receiver twice.
        if (registered) return
        val filter = IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST)
        filter.addAction(BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        filter.addAction(BluetoothDevice.ACTION_CLASS_CHANGED)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        context.registerReceiver(receiver, filter)
        // Each registration replaces the list with the bonded devices, so devices found in an
        // earlier scan are dropped. The value is null when there is no adapter.
        devices.setValue(adapter?.bondedDevices?.toMutableList())
        registered = true
    }
}
