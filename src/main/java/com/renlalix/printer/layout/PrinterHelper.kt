package com.renlalix.printer.layout

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import com.renlalix.printer.PrintData
import com.renlalix.printer.PrinterConnection
import com.renlalix.printer.Row
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.UUID

/**
 * Bluetooth (SPP) receipt printer. print only keeps the layout; the bytes go out, copies times,
 * when the observable from connect(Context) is subscribed.
 */
@SuppressLint("MissingPermission")
class PrinterHelper : PrinterConnection {

    /**
     * Paper width. lineWidth is the number of 12-dot characters one line holds.
     */
    enum class PaperType(val lineWidth: Int) {
        Type58(32), Type80(48), Type110(69);

        /**
         * Fits a row to the paper: every column needs at least one character plus row.height
         * spaces before the next one, and columns beyond that are dropped.
         */
        fun prepare(row: Row) {
            val maxColumns = (lineWidth + row.height) / (row.height + 1)
            while (row.items.size > maxColumns) {
                row.items.removeAt(row.items.size - 1)
            }
        }
    }

    var copies = 1
    var layout: PrintData? = null
    private var deviceAddress = ""
    private var socket: BluetoothSocket? = null

    fun setAddress(address: String) {
        deviceAddress = address
    }

    /**
     * Opens the serial link to the device. For a device that is not yet paired the system pairs
     * it first.
     */
    fun connect(device: BluetoothDevice): Boolean {
        close()
        BluetoothAdapter.getDefaultAdapter()?.cancelDiscovery()
        socket = device.createRfcommSocketToServiceRecord(SPP_UUID)
        socket!!.connect()
        return true
    }

    override fun connect(context: Context): Observable<Boolean> {
        return Observable.fromCallable {
            val bytes = layout?.bytes2 ?: ByteArray(0)
            connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress))
            socket!!.outputStream.run {
                repeat(copies) { write(bytes) }
                flush()
            }
            true
        }
            .doFinally { close() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun print(data: PrintData) {
        layout = data
    }

    override fun close() {
        try {
            socket?.close()
        } finally {
            socket = null
        }
    }

    companion object {
        /** Serial Port Profile, the service thermal printers offer. */
        private val SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

        /** Shared connection that the device list uses to pair printers. */
        @JvmStatic
        val instance = PrinterHelper()

        @JvmStatic
        fun create() = PrinterHelper()
    }
}
