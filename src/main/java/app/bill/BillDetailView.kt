/*
 * Adds focus, refresh and editability hooks to a GoodsItem bill listener.
 */
package app.bill

interface BillDetailView<P : BillView2<*>?> : BillDataListener<GoodsItem,P> {
    fun setFocusIndex(index: Int)
    fun refresh2()
    fun isEditable(): Boolean
}
