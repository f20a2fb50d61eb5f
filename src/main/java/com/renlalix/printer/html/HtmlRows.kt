/*
 * Renders rows of print items as an HTML document: each row becomes a flex-container div, and each
 * item becomes a div whose flex-basis is the item size followed by "00%". Text items get
 * decoration and alignment classes around escaped text. Barcode items are dispatched by type to
 * the barcode, QR or image methods, and image items produce nothing. The markup is rebuilt on
 * every read of text or toString, and bytes2 is always empty.
 */
package com.renlalix.printer.html

import android.graphics.BitmapFactory
import android.text.TextUtils
import com.renlalix.printer.Align
import com.renlalix.printer.BarcodeItem
import com.renlalix.printer.BarcodeType
import com.renlalix.printer.EmptyType
import com.renlalix.printer.ImageItem
import com.renlalix.printer.PrintData
import com.renlalix.printer.QrCodeType
import com.renlalix.printer.Row
import com.renlalix.printer.TextItem

class HtmlRows(private val rows: List<Row>, private val columns: Int = 1) :
    PrintData {

    private fun render(): String {
        return html(columns) {
            rows.forEach {
                tag("div") {
                    addClass("flex-container")
                    it.items.forEach { supply ->
                        tag("div") {
                            style {
                                styleProperty("flex-basis") {
                                    "${supply.size}00%"
                                }
                            }
                            when (supply) {
                                is TextItem -> {
                                    applyDecorations(supply)
                                    renderAligned(supply)
                                }
                                is BarcodeItem -> {
                                    tag("div") {
                                        // BarcodeType carries the symbology, QrCodeType draws a
                                        // square code, and EmptyType treats the item's resolved
                                        // bytes as an encoded image.
                                        when (val type = supply.type) {
                                            is BarcodeType -> printBarCode(
                                                supply.content,
                                                type.type,
                                                supply.width,
                                                supply.height
                                            )
                                            QrCodeType -> printQrCode(
                                                supply.content,
                                                supply.width,
                                                supply.height
                                            )
                                            // supply.resolve() must hold an image that
                                            // BitmapFactory can decode, because decodeByteArray
                                            // returns null otherwise.
                                            EmptyType -> printImage(
                                                supply.resolve().let {
                                                    BitmapFactory.decodeByteArray(it, 0, it.size)
                                                },
                                                supply.width,
                                                supply.height
                                            )
                                        }
                                        ""
                                    }
                                    ""
                                }
                                is ImageItem -> ""
                            }
                        }
                    }
                    ""
                }
            }
        }.toString()
    }

    /**
     * Maps each style flag to one class through the element's callbacks: double to double, bold to
     * bold, underLine to underline; the flags are independent, so all three can apply.
     */
    private fun HtmlElement.applyDecorations(item: TextItem) {
        if (item.style.double) {
            disconnect()
        }
        if (item.style.bold) {
            connect()
        }
        if (item.style.underLine) {
            flush()
        }
    }

    /**
     * Tags the item element with an alignment class and nests the HTML-escaped text in an inner
     * div; FILL emits an hr rule and drops the text. The result is always an empty string.
     */
    private fun HtmlElement.renderAligned(item: TextItem): String {
        when (item.align) {
            Align.CENTER -> {
                addClass("center")
                tag("div") { TextUtils.htmlEncode(item.content.toString()) }
            }
            Align.LEFT -> {
                addClass("left")
                tag("div") { TextUtils.htmlEncode(item.content.toString()) }
            }
            Align.RIGHT -> {
                addClass("right")
                tag("div") { TextUtils.htmlEncode(item.content.toString()) }
            }

            // FILL adds no alignment class, and the item's content is not rendered.
            Align.FILL -> tag("hr") { "" }
        }
        return ""
    }

    override fun toString(): String {
        // Delegates to text, so each call renders the whole document again.
        return text.toString()
    }

    /**
     * There is no caching: each access walks all rows and re-encodes any images.
     */
    override val text: CharSequence
        get() = render()
    /**
     * Always a new zero-length array; this class offers only text output.
     */
    override val bytes2: ByteArray
        get() = ByteArray(0)
}
