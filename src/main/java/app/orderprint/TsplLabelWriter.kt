package app.orderprint

import android.util.Log
import com.renlalix.printer.b0.a.c
import com.renlalix.printer.layout.h
import com.renlalix.printer.d
import com.renlalix.printer.v
import java.nio.charset.Charset

class TsplLabelWriter(
    type: c,
    charset: Charset,
    rows: MutableList<v>
) :
    h(type, charset, rows) {
    override fun ʻ(v: String, type: d, width: Int, height: Int) {
        // A negative height falls back to 96 dots.
        val hi = if (height < 0) 96 else height
        // The y coordinate is the current ˋ(), so a barcode prints wherever the previous row
        // ended.
        ʻ("BARCODE 40,${ˋ()},\"$type\",${hi},1,0,2,4,\"${v}\"\r\n")
    }

    override fun ʾ(): ByteArray {
        // Resetting first keeps a second call from appending to bytes already written.
        ˎ().reset()
        ʻ(30)
        // each row advances the vertical position by its line count times 8 dots
        ˊ().forEach { row ->
            val builder = ˉ()
            builder.ʻ(row)
            ʽ(row)
            // E.g. at y 30 a 3-line row moves the position to 54.
            val lineHeight = ˋ() + (ʿ(row) * 8)
            ʽ(lineHeight)
        }
        ˏ()
        val byteArray = ˎ().toByteArray()
        // Logs the full payload at error level, decoded with ˈ().
        Log.e("print content", String(byteArray, ˈ()))
        return byteArray
    }
}
