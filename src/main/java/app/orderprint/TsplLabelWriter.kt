package app.orderprint

import android.util.Log
import com.renlalix.printer.b0.a.c
import com.renlalix.printer.layout.RowLayoutPrinter
import com.renlalix.printer.d
import com.renlalix.printer.Row
import java.nio.charset.Charset

class TsplLabelWriter(
    type: c,
    charset: Charset,
    rows: MutableList<Row>
) :
    RowLayoutPrinter(type, charset, rows) {
    override fun printBarCode(v: String, type: d, width: Int, height: Int) {
        // A negative height falls back to 96 dots.
        val hi = if (height < 0) 96 else height
        // The y coordinate is the current ˋ(), so a barcode prints wherever the previous row
        // ended.
        ʻ("BARCODE 40,${ˋ()},\"$type\",${hi},1,0,2,4,\"${v}\"\r\n")
    }

    override fun getBytes2(): ByteArray {
        // Resetting first keeps a second call from appending to bytes already written.
        getBuffer().reset()
        advanceCursor(30)
        // each row advances the vertical position by its line count times 8 dots
        getRows().forEach { row ->
            val builder = getPrinterType()
            builder.prepare(row)
            printRow(row)
            // E.g. at y 30 a 3-line row moves the position to 54.
            val lineHeight = getCursor() + (wrapRowLines(row) * 8)
            setCursor(lineHeight)
        }
        print()
        val byteArray = getBuffer().toByteArray()
        // Logs the full payload at error level, decoded with ˈ().
        Log.e("print content", String(byteArray, getCharset()))
        return byteArray
    }
}
