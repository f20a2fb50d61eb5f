/*
 * Collects rows for a printer reached by address, then turns them into a connection created by
 * PrinterHelper. Each add method delegates to PrintBuilder and returns this, so chained calls keep
 * the BlueTaskBuilder type. The extra helpers append rows directly to rows. Charset, model and
 * copies are read only inside build, so they must be set before build is called.
 */
package com.renlalix.printer

import com.renlalix.printer.layout.PrintLayout
import com.renlalix.printer.layout.PrinterHelper
import java.nio.charset.Charset

class BlueTaskBuilder(private val address: String) : PrintBuilder() {

    private var connection: PrinterConnection? = null

    override fun build(): PrinterConnection {
        return connection ?: PrinterHelper.create().apply {
            // The label is needed because inside apply a bare copies would name the created
            // object's own property.
            copies = this@BlueTaskBuilder.copies
            setAddress(address)
            layout = PrintLayout(model, charset, rows)
        }
    }

    /**
     * Passed to PrintLayout at build time.
     */
    var charset: Charset = Charset.forName("GBK")
    var model = PrinterHelper.PaperType.Type58
    var copies = 1

    override fun text(value: String): BlueTaskBuilder {
        super.text(value)
        return this
    }

    override fun line(
        value: String,
        isBold: Boolean,
        isDouble: Boolean,
        isUnderLine: Boolean,
        align: Align
    ): BlueTaskBuilder {
        super.line(value, isBold, isDouble, isUnderLine, align)
        return this
    }

    override fun barCode(value: String, type: BarcodeType2, width: Int, height: Int): BlueTaskBuilder {
        super.barCode(value, type, width, height)
        return this
    }

    override fun qrCode(value: String, width: Int, height: Int): BlueTaskBuilder {
        super.qrCode(value, width, height)
        return this
    }

    override fun image(supply: Extractor<ByteArray, BarcodeItem>, width: Int, height: Int): BlueTaskBuilder {
        super.image(supply, width, height)
        return this
    }

    /**
     * The row is added before any item is, so an unused row builder still leaves an empty row.
     */
    override fun newLine(isWrap: Boolean, lineWidth: Int): BlueRowBuilder {
        val row = Row(isWrap = isWrap, lineWidth = lineWidth)
        rows.add(row)
        return BlueRowBuilder(row, this)
    }

    /**
     * Runs func on the row builder, then returns this task builder so the chain continues at task
     * level.
     */
    fun newLineWith(isWrap: Boolean = false, lineWidth: Int = -1, func: BlueRowBuilder.() -> Unit): BlueTaskBuilder {
        val row = Row(isWrap = isWrap, lineWidth = lineWidth)
        rows.add(row)
        BlueRowBuilder(row, this).apply(func).builder
        return this
    }

    /**
     * Each character becomes its own row holding one FILL-aligned text item.
     */
    fun appendChar(string: Char): BlueTaskBuilder {
        rows.add(Row().apply {
            items.add(TextItem(content = string.toString(), align = Align.FILL))
        })
        return this
    }

    /**
     * Adds count rows of one space each; a count of zero or less adds none.
     */
    fun spaces(count: Int): BlueTaskBuilder {
        (0 until count).forEach {
            appendChar(' ')
        }
        return this
    }

    /**
     * Unlike image, this takes an ImageItem supplier and records no width or height.
     */
    fun addImage(supply: Extractor<ByteArray, ImageItem>): BlueTaskBuilder {
        rows.add(Row().apply{
            items.add(ImageItem(supply = supply))
        })
        return this
    }
}
