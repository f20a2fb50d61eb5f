package app.bill

/**
 * Marker interface extending [BillFragmentContract] with `BillPreferential`
 * as the type argument.
 */
interface BillListView:BillFragmentContract<BillPreferential> {
}
