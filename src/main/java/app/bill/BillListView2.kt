/*
 * Fixes the bill view contract to GoodsItem rows and ValueEditable values.
 */
package app.bill

interface BillListView2 : BillView<GoodsItem, ValueEditable>
