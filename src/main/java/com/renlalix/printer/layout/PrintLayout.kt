package com.renlalix.printer.layout

import com.renlalix.printer.BarcodeBitmaps
import com.renlalix.printer.BarcodeType2
import com.renlalix.printer.Row
import com.renlalix.printer.layout.PrinterHelper.PaperType
import java.nio.charset.Charset

/**
 * ESC/POS receipt layout for Bluetooth printers. Barcodes print as raster images.
 */
class PrintLayout(
    printerType: PaperType,
    charset: Charset,
    rows: List<Row>
) : RowLayoutPrinter(printerType, charset, rows) {

    override fun printBarCode(value: String, type: BarcodeType2, width: Int, height: Int) {
        // Without a size the barcode spans the paper and is 80 dots high.
        val w = if (width > 0) width else printerType.lineWidth * 12
        val h = if (height > 0) height else 80
        printImage(BarcodeBitmaps.toBarcodeBitmap(value, type == BarcodeType2.Code128, w, h), w, h)
    }
}
