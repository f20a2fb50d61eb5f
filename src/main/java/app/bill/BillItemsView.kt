/*
 * Ties the items contract to BillPageView2, typed by G, which is bounded by S.
 */
package app.bill

interface BillItemsView<S, G:S>: BillItemsContract<G, BillPageView2<G>> {
}
