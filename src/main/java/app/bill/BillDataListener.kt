/*
 * Callbacks a bill view gets on reset, data load and refresh.
 */
package app.bill

import java.math.BigDecimal

interface BillDataListener<G, P : BillView2<*>?> : BillView3<G, P> {
    fun onReset()
    fun onDataLoaded(data: Map<String, BigDecimal>)
    fun onRefresh()
}
