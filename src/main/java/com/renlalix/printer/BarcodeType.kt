/*
 * Content type marking an item as a linear barcode of the given BarcodeType2.
 */
package com.renlalix.printer

class BarcodeType(val type: BarcodeType2) : ContentType()
