package app.bill

/***
 *<desc>
 *     表单视图
 *</desc>
 */
interface BillFormView:BillListContract<GoodsItem,BillExtraView>
