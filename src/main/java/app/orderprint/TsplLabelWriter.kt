package app.orderprint

import android.util.Log
import com.renlalix.printer.BarcodeType2
import com.renlalix.printer.layout.PrinterHelper.PaperType
import com.renlalix.printer.layout.RowLayoutPrinter
import com.renlalix.printer.Row
import java.nio.charset.Charset

class TsplLabelWriter(
    type: PaperType,
    charset: Charset,
    rows: MutableList<Row>
) :
    RowLayoutPrinter(type, charset, rows) {
    override fun printBarCode(v: String, type: BarcodeType2, width: Int, height: Int) {
        // A negative height falls back to 96 dots.
        val hi = if (height < 0) 96 else height
        // The y coordinate is the current cursor, so a barcode prints wherever the previous row
        // ended.
        writeCommand("BARCODE 40,${cursor},\"$type\",${hi},1,0,2,4,\"${v}\"\r\n")
    }

    override val bytes2: ByteArray get() {
        // Resetting first keeps a second call from appending to bytes already written.
        buffer.reset()
        advanceCursor(30)
        // each row advances the vertical position by its line count times 8 dots
        rows.forEach { row ->
            val builder = printerType
            builder.prepare(row)
            printRow(row)
            // E.g. at y 30 a 3-line row moves the position to 54.
            val lineHeight = cursor + (wrapRowLines(row) * 8)
            cursor = lineHeight
        }
        printLabel()
        val byteArray = buffer.toByteArray()
        // Logs the full payload at error level, decoded with the charset.
        Log.e("print content", String(byteArray, charset))
        return byteArray
    }
}
