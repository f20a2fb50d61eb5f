package app.bill

/**
 * View contract of a bill page bound to presenter P; the unnamed *List views fix P.
 */
interface BillFragmentContract<P : BillView2<*>?> : BillDetailView<P>
