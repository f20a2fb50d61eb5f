/*
 * Functional interface that pulls a value of type R out of item T.
 */
package com.renlalix.printer

fun interface Extractor<R, T : SupplyItem<R>> {
    fun extract(t: T): R
}
