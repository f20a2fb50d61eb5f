package app.printer

import android.content.Context
import android.os.Bundle
import app.bill.BillData
import com.renlalix.printer.Align
import com.renlalix.printer.BlueTaskBuilder
import io.reactivex.Observable

/**
 * Prints a bill's QR code (its UUID, under the bill name) on the Bluetooth printer at address.
 */
class BluetoothQRCodeBuilder(private var context: Context, private val address: String) {
    private var bundle = Bundle()

    fun setBundle(bundle: Bundle): BluetoothQRCodeBuilder {
        this.bundle = bundle
        return this
    }

    /**
     * Sends the print job when subscribed and emits whether it went out.
     */
    fun setContext(context: Context): Observable<Boolean> {
        this.context = context
        val billData = BillData(bundle)
        return BlueTaskBuilder(address)
            .line(billData.povName, isBold = true, align = Align.CENTER)
            .qrCode(billData.getUUID2())
            .spaces(3)
            .build()
            .connect(context)
    }
}
