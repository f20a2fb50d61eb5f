/*
 * View contract binding GoodsItem entries to BaseBillView pages.
 */
package app.bill

interface BillOrderView : BillView<GoodsItem, BaseBillView>
