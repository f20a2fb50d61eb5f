/*
 * Collects rows the same way BlueTaskBuilder does, but builds a WebView-based printer that
 * receives them wrapped in HtmlRows. The overrides only narrow the return type to HtmlTaskBuilder,
 * so chained calls keep this class's methods. The TargetApi annotation marks the class as needing
 * API level 19.
 */
package com.renlalix.printer

import android.annotation.TargetApi
import android.os.Build
import com.renlalix.printer.html.HtmlRows
import com.renlalix.printer.html.WebViewPrinter

@TargetApi(Build.VERSION_CODES.KITKAT)
class HtmlTaskBuilder : PrintBuilder() {

    /**
     * Each call wraps the current rows in a new printer; nothing is cached, so calling build twice
     * gives two separate objects.
     */
    override fun build(): PrinterConnection {
        return WebViewPrinter(HtmlRows(rows))
    }

    override fun text(value: String): HtmlTaskBuilder {
        super.text(value)
        return this
    }

    override fun line(
        value: String,
        isBold: Boolean,
        isDouble: Boolean,
        isUnderLine: Boolean,
        align: Align
    ): HtmlTaskBuilder {
        super.line(value, isBold, isDouble, isUnderLine, align)
        return this
    }

    override fun barCode(value: String, type: BarcodeType2, width: Int, height: Int): HtmlTaskBuilder {
        super.barCode(value, type, width, height)
        return this
    }

    override fun qrCode(value: String, width: Int, height: Int): HtmlTaskBuilder {
        super.qrCode(value, width, height)
        return this
    }

    override fun image(supply: Extractor<ByteArray, BarcodeItem>, width: Int, height: Int): HtmlTaskBuilder {
        super.image(supply, width, height)
        return this
    }

    /**
     * The row is appended immediately, so a row builder left unused still leaves an empty row.
     */
    override fun newLine(isWrap: Boolean, lineWidth: Int): HtmlRowBuilder {
        val row = Row(isWrap = isWrap, lineWidth = lineWidth)
        rows.add(row)
        return HtmlRowBuilder(row, this)
    }
}
