package com.renlalix.printer

/**
 * Shared instances used as constructor defaults: one plain Style and two suppliers.
 */
object Defaults {
    val defaultStyle = Style()
    /**
     * Ignores the item and returns an empty array; image rows pass their own supplier instead.
     */
    val bytesSupply = object : Extractor<ByteArray, BarcodeItem> {
        override fun extract(t: BarcodeItem): ByteArray {
            return byteArrayOf()
        }

    }
    /**
     * Returns the text item's content unchanged.
     */
    val textSupply = object : Extractor<String, TextItem> {
        override fun extract(t: TextItem): String {
            return t.content
        }
    }
}
