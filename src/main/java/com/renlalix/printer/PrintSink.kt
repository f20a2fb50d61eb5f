/*
 * Output-side operations a sink offers: connecting, sending images, QR codes and barcodes,
 * printing, flushing, cleaning and disconnecting.
 */
package com.renlalix.printer

import android.graphics.Bitmap

interface PrintSink {

    fun clean()

    fun print()

    fun printImage(bitmap: Bitmap, width: Int, height: Int)

    fun printQrCode(value: String, width: Int, height: Int)

    fun printBarCode(value: String, type: BarcodeType2, width: Int, height: Int)

    fun connect()

    fun disconnect()

    fun flush()

}
