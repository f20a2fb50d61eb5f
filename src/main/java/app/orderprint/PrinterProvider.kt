/*
 * Chooses which Printer handles a bill, based on saved preferences and the Bluetooth adapter
 * state. The three-argument getPrinter reads the default address and the Bluetooth switch and
 * passes them to the five-argument form. That form returns a Bluetooth printer chosen by modelKey,
 * a RemotePrinter, or null.
 */
package app.orderprint

import utils.PreferenceHelper
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import androidx.fragment.app.FragmentActivity
class PrinterProvider {
    companion object {
        @JvmStatic
        fun getPrinter(
            activity: FragmentActivity,
            tag: Int,
            modelKey: String
        ): Printer? {
            val defaultPrinter =
                PreferenceHelper.getUserValue(activity, "default_print", "")
            val isBlueTooth = PreferenceHelper.getUserValue(activity, "isBlueTooth", true)
            return getPrinter(activity, isBlueTooth, defaultPrinter, tag, modelKey)
        }

        @JvmStatic
        fun getPrinter(
            activity: FragmentActivity,
            isBlueTooth: Boolean,
            address: String,
            tag: Int,
            modelKey: String
        ): Printer? {
            var bluetoothPrinter: Printer? = null
            // With Bluetooth on and a malformed address, neither branch runs and null is returned.
            if (isBlueTooth && BluetoothAdapter.checkBluetoothAddress(address)) {
                // With no adapter or Bluetooth disabled, it asks the user to enable it, using tag
                // as the request code, and returns null on this call.
                if (BluetoothAdapter.getDefaultAdapter() == null ||
                    !BluetoothAdapter.getDefaultAdapter().isEnabled
                ) {
                    val enabler = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    activity.startActivityForResult(enabler, tag)
                } else {
                    // Any modelKey other than the two tags gives OrderPrinter.
                    bluetoothPrinter = when (modelKey) {
                        JsonReceiptPrinter.tag -> {
                            JsonReceiptPrinter(activity, address)
                        }

                        BarcodeReceiptPrinter.tag -> {
                            BarcodeReceiptPrinter(activity, address)
                        }

                        else -> {
                            OrderPrinter(activity, address)
                        }
                    }
                }
            } else if (!isBlueTooth) {
                // The remote branch needs only a non-empty saved address; the address argument is
                // not used here.
                val printerAddress = PreferenceHelper.getUserValue(activity, "printerAddress", "")
                if (printerAddress.isNotEmpty()) {
                    return RemotePrinter(activity)
                }
            }
            return bluetoothPrinter
        }
    }
}
