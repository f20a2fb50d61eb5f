/*
 * Joins a ColumnMap master view and a ColumnList goods list under one presenter, which its init
 * block registers with both views.
 */
package app.bill

import unnamed.Column
import unnamed.ColumnList
import unnamed.ColumnMap

class BillMasterPresenter3(billData: BillData, masterView: ColumnMap, goodsList: ColumnList)
    : BaseBillPresenter2<Column,ColumnMap,ColumnList>(billData, masterView, goodsList)
    ,Column
{
    override fun setBillListener(data: OrderInfo) {
        super.setBillListener(data)
    }

    override fun dismissDialogs() {
        super.dismissDialogs()
        // Runs after the base dismissal.
        billData.clearAfter("departid")
    }

    init {
        masterView.setPresenter(this)
        goodsList.setPresenter(this)
    }
}
