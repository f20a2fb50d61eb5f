/*
 * Fixes the detail view's presenter type to BillView4, adding nothing.
 */
package app.bill

interface GoodsDetailView : BillDetailView<BillView4>
