/*
 * Page contract that adds nothing to BillView2 for items G.
 */
package app.bill

interface BillPageView2<G> : BillView2<G> {

}
