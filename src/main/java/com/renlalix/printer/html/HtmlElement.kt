/*
 * Serializes an element tree into markup: the opening tag with its attributes, then children in
 * insertion order, then optional content, then the closing tag. The disconnect, flush and connect
 * callbacks only add the classes double, underline and bold, and print and clean do nothing.
 * Image, QR and barcode calls each emit an img tag whose src is a base64 PNG data URI.
 */
package com.renlalix.printer.html

import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Base64
import com.renlalix.printer.BarcodeBitmaps
import com.renlalix.printer.BarcodeType2
import java.io.ByteArrayOutputStream
import kotlin.math.min

open class HtmlElement(val tagName: String, var content: Renderable? = null) :
    Renderable {
    /**
     * Written inside the opening tag in the order added; each attribute supplies its own leading
     * space.
     */
    val attributes = mutableListOf<HtmlAttribute>()
    private val children = mutableListOf<Renderable>()

    override fun toString(): String {
        val sb = StringBuilder()
        writeTo(sb)
        return sb.toString()
    }

    override fun writeTo(sb: StringBuilder) {
        sb.append('<').append(tagName)
        attributes.forEach { it.writeTo(sb) }
        sb.append('>')
        children.forEach { it.writeTo(sb) }
        content?.writeTo(sb)
        sb.append("</").append(tagName).append('>')
    }

    override fun disconnect() {
        addClass("double")
    }

    override fun flush() {
        addClass("underline")
    }

    override fun connect() {
        addClass("bold")
    }

    fun addChild(writer: Renderable) = apply { children.add(writer) }
    fun addAttribute(writer: HtmlAttribute) = apply { attributes.add(writer) }

    override fun print() {}

    override fun clean() {}

    override fun printImage(bitmap: Bitmap, width: Int, height: Int) {
        tag("img") {
            property("src") {
                val bos = ByteArrayOutputStream()
                // Rescale to the requested width when the bitmap size differs
                (if (bitmap.width * bitmap.height != width * height && width * height > 100) {
                    // Skipped when the requested area is 100 or less, or when areas match even
                    // with another shape, such as 100x200 versus 200x100.
                    val matrix = Matrix()
                    // Only the width ratio scales both axes, keeping the bitmap's aspect: a 100x50
                    // bitmap asked for at width 400 becomes 400x200.
                    val scale = width.toFloat() / bitmap.width
                    matrix.postScale(scale, scale)
                    Bitmap.createBitmap(
                        bitmap,
                        0,
                        0,
                        bitmap.width,
                        bitmap.height,
                        matrix,
                        true
                    )
                } else
                    bitmap)
                    .compress(Bitmap.CompressFormat.PNG, 100, bos)
                "data:image/png;base64,${
                    Base64.encodeToString(
                        bos.toByteArray(),
                        Base64.DEFAULT
                    )
                }"
            }
            ""
        }
    }

    override fun printQrCode(value: String, width: Int, height: Int) {
        // Non-positive sizes fall back to width 400 and height equal to width; the code is square
        // at the smaller side, so width 0 and height 250 gives 250x250.
        val widths = if (width <= 0) 400 else width
        val heights = if (height <= 0) widths else height
        val size = min(widths, heights)
        printImage(BarcodeBitmaps.toQrBitmap(value, size, size), size, size)
    }

    override fun printBarCode(value: String, type: BarcodeType2, width: Int, height: Int) {
        val widths = if (width <= 0) 400 else width
        val heights = if (height <= 0) widths else height
        // The flag is true only for Code128.
        printImage(
            BarcodeBitmaps.toBarcodeBitmap(value, type == BarcodeType2.Code128, widths, heights),
            widths,
            heights
        )
    }
}
