package app.bill

/**
 * Marker interface extending [BillFragmentContract] with `BillExtraView`
 * as the type argument.
 */
interface BillPageView: BillFragmentContract<BillExtraView> {
}
