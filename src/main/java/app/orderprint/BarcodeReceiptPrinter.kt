/*
 * Builds a Bluetooth print job whose rows are Code128 barcodes read from the bill Bundle, then
 * hands those rows to a TsplLabelWriter that prints on the built connection. BlueTaskBuilder
 * collects the rows, and its build() gives the PrinterConnection returned to the caller.
 */
package app.orderprint

import android.content.Context
import android.os.Bundle
import com.renlalix.printer.BlueTaskBuilder
import com.renlalix.printer.PrinterConnection
import com.renlalix.printer.BarcodeType2
import com.renlalix.printer.layout.PrinterHelper.PaperType
import java.nio.charset.Charset

class BarcodeReceiptPrinter(context: Context, private val address: String) : Printer {

    override fun build(bundle: Bundle): PrinterConnection {
        val keys = arrayOf("条码", "辅助单位1条码", "辅助单位2条码")
        val printer = BlueTaskBuilder(address)
        // Each true entry in "choice" selects the key at the same index, so [true,false,true]
        // prints keys[0] and keys[2]; an array longer than keys throws, and a missing array adds
        // no barcode.
        bundle.getBooleanArray("choice")?.forEachIndexed { index, value ->
            if (value) {
                // A missing key yields an empty string, which is still sent as a barcode.
                val data = bundle.getString(keys[index], "")
                printer.barCode(data, BarcodeType2.Code128)
            }
        }
        val build = printer.build()
        // The writer is built from printer.rows as they stand after printer.build(), always with
        // PaperType.values()[1].
        build.print(TsplLabelWriter(
            PaperType.values()[1],
            Charset.defaultCharset(),
            printer.rows))
        return build
    }

    companion object {
        val tag: String = BarcodeReceiptPrinter::class.java.canonicalName!!
    }
}
