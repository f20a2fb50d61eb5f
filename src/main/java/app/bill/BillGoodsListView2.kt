/*
 * Narrows BillView to GoodsItem rows with BillMasterView3, adding no members.
 */
package app.bill

interface BillGoodsListView2 : BillView<GoodsItem, BillMasterView3> {
}
