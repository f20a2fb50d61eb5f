package app.bill

import unnamed.TermList
import unnamed.TermMap
import unnamed.Term

class BillDatePresenter(billData: BillData, masterView: TermMap, goodsList: TermList)
    : BaseBillPresenter2<Term, TermMap, TermList>(billData, masterView, goodsList), Term {
    init {
        // Both views get this presenter in init, before any callback from them can reach it.
        masterView.setPresenter(this)
        goodsList.setPresenter(this)
    }

    /**
     * The base handling runs first. Only the "orderdate" key then gets an addAfter hook that calls
     * updateOrderDate.
     */
    override fun showMessage(key: String) {
        super.showMessage(key)
        when (key) {
            "orderdate" -> billData.addAfter<Any?>("orderdate") { _, _ -> updateOrderDate() }
        }
    }
}
