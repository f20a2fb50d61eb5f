package app.bill

import unnamed.Column
import unnamed.ColumnList
import unnamed.ColumnMap

class BillMasterPresenter3(billData: BillData, masterView: ColumnMap, goodsList: ColumnList)
    : BaseBillPresenter2<Column,ColumnMap,ColumnList>(billData, masterView, goodsList)
    ,Column
{
    override fun onBillLoaded(data: BillData, fromSnapshot: Boolean) {
        super.onBillLoaded(data, fromSnapshot)
    }

    override fun dismissDialogs() {
        super.dismissDialogs()
        billArgs.getColumn("departid")
    }

    // This runs after the superclass constructor, so the presenter is fully built before either
    // view is attached to it.
    init {
        masterView.attachPresenter(this)
        goodsList.attachPresenter(this)
    }
}
