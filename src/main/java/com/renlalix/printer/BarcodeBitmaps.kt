/*
 * Turns a string into a black-and-white ARGB bitmap using ZXing writers, either as a QR code or as
 * a linear barcode in Code 128 or Code 93. Both methods work the same way. They encode into a
 * BitMatrix, copy each module into a row-major pixel array, then fill a new bitmap of the matrix's
 * own size. The object holds no state, and each call allocates its own bitmap.
 */
package com.renlalix.printer

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.common.BitMatrix
import com.google.zxing.oned.Code128Writer
import com.google.zxing.oned.Code93Writer
import com.google.zxing.qrcode.QRCodeWriter

object BarcodeBitmaps {

    /**
     * Encoding failures thrown by QRCodeWriter are not caught and reach the caller.
     */
    fun toQrBitmap(value: String, width: Int, height: Int): Bitmap {
        val matrix: BitMatrix = QRCodeWriter().encode(value, BarcodeFormat.QR_CODE, width, height)
        val pixels = IntArray(matrix.width * matrix.height)
        for (y in 0 until matrix.height) {
            // Row-major index: pixel (x, y) sits at y * width + x, which matches the stride passed
            // to setPixels.
            val rowOffset = y * matrix.width
            for (x in 0 until matrix.width) {
                pixels[rowOffset + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        return Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888).apply {
            setPixels(pixels, 0, matrix.width, 0, 0, matrix.width, matrix.height)
        }
    }

    fun toBarcodeBitmap(value: String, linear: Boolean, width: Int, height: Int): Bitmap {
        // A linear value of true picks Code 128; false picks Code 93.
        val matrix = if (linear) {
            Code128Writer().encode(value, BarcodeFormat.CODE_128, width, height)
        } else {
            Code93Writer().encode(value, BarcodeFormat.CODE_93, width, height)
        }
        // Uses the matrix's own size, so the loop reads every point of its width by height. For example,
        // 384 by 80 gives 30720 pixels.
        val pixels = IntArray(matrix.width * matrix.height)
        for (y in 0 until matrix.height) {
            for (x in 0 until matrix.width) {
                pixels[y * matrix.width + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        return Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888).apply {
            setPixels(pixels, 0, matrix.width, 0, 0, matrix.width, matrix.height)
        }
    }
}
