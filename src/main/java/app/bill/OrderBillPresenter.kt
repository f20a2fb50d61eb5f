package app.bill

import unnamed.Term
import unnamed.TermMap

/**
 * Presenter of transfer bills (type 7, the exchange branch of BillView2): header OrderBillFragment,
 * goods BillGoodsFragment2. The base rules apply unchanged.
 */
class OrderBillPresenter(billData: BillData, masterView: TermMap, goodsList: BillPageView) :
    BillPresenterBase<Term, TermMap, BillPageView>(billData, masterView, goodsList), Term, BillExtraView {
    init {
        masterView.setPresenter(this)
        goodsList.setPresenter(this)
    }
}
