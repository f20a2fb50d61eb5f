package app.bill

/**
 * The presenter type parameter ties each detail view to the presenter it is declared for.
 */
interface BillDetailView<P : BillPresenter<BillItem>> : BillDataListener<BillItem,P> {
    fun setFocusIndex(index: Int)
    fun refresh2()
    val isEditable: Boolean
}
