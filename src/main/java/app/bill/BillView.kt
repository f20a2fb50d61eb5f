package app.bill

/**
 * Master (header) page of a bill over item type G, bound to presenter P.
 */
interface BillView<G, P : BillView2<*>?> : BillListContract<G, P>
