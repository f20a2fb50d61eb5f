/*
 * Specializes BillView to goods items that are edited through BillEditable.
 */
package app.bill

interface BillGoodsSource :BillView<GoodsItem, BillEditable>
