/*
 * Adds text items to a single row that it holds privately. Its builder property returns the owning
 * task builder, so a chain can step back to task level after filling the row.
 */
package com.renlalix.printer

sealed class RowBuilder<T : PrintBuilder>(private val row: Row, val builder: T) {

    init {
        row.items.size
    }
    open fun text(value: String): RowBuilder<T> {
        row.items.add(TextItem(value))
        return this
    }

    /**
     * Unlike text, this sets style, alignment and size on the item; size defaults to 1.
     */
    open fun string(
        value: String,
        isBold: Boolean = false,
        isDouble: Boolean = false,
        isUnderLine: Boolean = false,
        align: Align = Align.LEFT,
        size: Int = 1
    ): RowBuilder<T> {
        row.items.add(
            TextItem(
                value,
                style = Style(isBold, isDouble, isUnderLine),
                align,
                size = size,
            )
        )
        return this
    }
}
