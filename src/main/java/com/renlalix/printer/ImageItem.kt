/*
 * Image row item whose bytes come from the given supplier, with size one.
 */
package com.renlalix.printer

class ImageItem(supply: Extractor<ByteArray, ImageItem>) : SupplyItem<ByteArray>(supply, 1)
