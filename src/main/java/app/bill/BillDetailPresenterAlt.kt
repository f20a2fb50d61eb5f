/*
 * Wires an Operand-typed master and list view to BaseBillPresenter2 by handing each view this
 * presenter when it is built.
 */
package app.bill

import unnamed.OperandItem
import unnamed.OperandList
import unnamed.OperandMap

/**
 * 与 [BillDetailPresenter] 结构相同的订单详情 Presenter。
 */
class BillDetailPresenterAlt(billData: BillData, masterView:OperandMap, goodsList: OperandList)
    : BaseBillPresenter2<OperandItem, OperandMap, OperandList>(
    billData, masterView, goodsList),OperandItem {

    init {
        masterView.setPresenter(this)
        goodsList.setPresenter(this)
    }
}
