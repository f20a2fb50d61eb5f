/*
 * Presenter for Clause bills that joins a ClauseMap field page and a ClauseList goods page over
 * one BillData.
 */
package app.bill

import unnamed.Clause
import unnamed.ClauseList
import unnamed.ClauseMap

internal class BillMasterPresenter(billData: BillData,
                                   masterView: ClauseMap, goodsList: ClauseList
) : BaseBillPresenter2<Clause, ClauseMap, ClauseList>(billData, masterView, goodsList), Clause {

    /**
     * Runs after the base constructor and hands both pages this presenter.
     */
    init {
        masterView.setPresenter(this)
        goodsList.setPresenter(this)
    }
}
