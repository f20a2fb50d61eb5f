/*
 * Content type marking a BarcodeItem as a QR code; qrCode sets it.
 */
package com.renlalix.printer

object QrCodeType : ContentType()
