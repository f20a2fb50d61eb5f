/*
 * Shared base of the task builders. Each add method appends one new Row holding a single item, so
 * rows stay in call order. Subclasses supply newLine for rows with several items, and build to
 * turn the rows into a connection.
 */
package com.renlalix.printer

sealed class PrintBuilder{
    /**
     * Counts rows, not the items inside them.
     */
    val size:Int
        get() = rows.size
    abstract fun newLine(isWrap: Boolean = false, lineWidth: Int = -1): RowBuilder<*>
    open fun text(value: String): PrintBuilder {
        rows.add(Row().apply { items.add(TextItem(value)) })
        return this
    }

    open fun line(value: String, isBold: Boolean = false, isDouble: Boolean = false, isUnderLine: Boolean = false, align: Align = Align.LEFT): PrintBuilder {
        rows.add(Row().apply {
            items.add(TextItem(value, style = Style(isBold, isDouble, isUnderLine), align))
        })
        return this
    }

    open fun barCode(value: String, type: BarcodeType2 = BarcodeType2.Code93, width: Int = -1, height: Int = -1): PrintBuilder {
        rows.add(Row().apply {
            items.add(BarcodeItem(content = value, type = BarcodeType(type), width = width, height = height))
        })
        return this
    }

    open fun qrCode(value: String, width: Int = -1, height: Int = -1): PrintBuilder {
        rows.add(Row().apply {
            items.add(BarcodeItem(content = value, type = QrCodeType, width = width, height = height))
        })
        return this
    }


    /**
     * Image rows reuse BarcodeItem with empty content and EmptyType, so the bytes come from supply
     * alone.
     */
    open fun image(supply: Extractor<ByteArray, BarcodeItem>, width: Int, height: Int): PrintBuilder {
        rows.add(Row().apply {
            items.add(BarcodeItem(content = "", type = EmptyType, supply = supply, width = width, height = height))
        })
        return this
    }

    abstract fun build(): PrinterConnection

    /**
     * Mutable and public; subclasses and their helpers append to it directly.
     */
    val rows = mutableListOf<Row>()
}
