/*
 * Base of row items; resolve passes the item to its own supplier and returns the result.
 */
package com.renlalix.printer

sealed class SupplyItem<T>(private val supply: Extractor<T, *>, val size: Int) {

    fun resolve(): T {
        return (supply as Extractor<T, SupplyItem<T>>).extract(this)
    }

}
