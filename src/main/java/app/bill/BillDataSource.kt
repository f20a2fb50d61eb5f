/*
 * Bill view contract whose page type is BillPageView2 over the item type G, which is a subtype of
 * S.
 */
package app.bill

interface BillDataSource<S, G : S> :
        BillView<G, BillPageView2<G>> {
}
