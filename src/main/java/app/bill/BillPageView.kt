package app.bill

/**
 * Marker interface extending [BillFragmentContract] with `PageModel`
 * as the type argument.
 */
interface BillPageView: BillFragmentContract<PageModel> {
}
