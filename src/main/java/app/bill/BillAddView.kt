package app.bill

/**
 * Bill-add contract with GoodsItem rows and BillPreferential as the second type argument.
 */
interface BillAddView:BillListContract<GoodsItem,BillPreferential>
