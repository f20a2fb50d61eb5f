package com.renlalix.printer

/**
 * Linear barcode symbologies. toString gives the symbology name that a TSPL BARCODE command takes.
 */
enum class BarcodeType2(private val tsplName: String) {
    Code93("93"), Code128("128");

    override fun toString(): String = tsplName
}
