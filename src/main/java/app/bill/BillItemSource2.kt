package app.bill

/**
 * Master view of BillEditPresenter: goods items with this presenter as the value listener.
 */
interface BillItemSource2 : BillListContract<GoodsItem, ValueListener>
