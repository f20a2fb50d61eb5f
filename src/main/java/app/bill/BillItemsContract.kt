package app.bill

/**
 * Detail list of a bill whose rows are edited through presenter P.
 */
interface BillItemsContract<G, P : BillView2<*>?> : BillDetailView<P>
