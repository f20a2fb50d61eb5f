/*
 * One line of output whose items keep insertion order, plus wrap and width settings.
 */
package com.renlalix.printer

class Row(val height: Int = 2, val isWrap: Boolean = false, val lineWidth: Int = -1) {
    val items = mutableListOf<SupplyItem<*>>()
}
