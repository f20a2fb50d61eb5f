/*
 * Row item carrying barcode or image content, its type and a requested width and height, both
 * defaulting to -1.
 */
package com.renlalix.printer

class BarcodeItem(val content: String, val type: ContentType, supply: Extractor<ByteArray, BarcodeItem> = Defaults.bytesSupply, size: Int = 1, val width: Int = -1, val height: Int = -1) : SupplyItem<ByteArray>(supply, size)
