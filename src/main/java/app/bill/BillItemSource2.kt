package app.bill

/**
 * Items and the presenter are both nullable here. Implementers must handle null for either.
 */
interface BillItemSource2 : BillListContract<GoodsItem?, BillFieldsPresenter2?>
