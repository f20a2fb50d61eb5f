/*
 * Return-bill presenter that, once built, registers itself as presenter with both its master view
 * and goods-list view.
 */
package app.bill

import unnamed.Rule
import unnamed.RuleList
import unnamed.RuleMap

class ReturnBillPresenter(billData: BillData, masterView: RuleMap, goodsList: RuleList) :
    BaseBillPresenter2<Rule, RuleMap, RuleList>(
        billData,
        masterView,
        goodsList
    ),
    Rule {

    init {
        masterView.setPresenter(this)
        goodsList.setPresenter(this)
    }
}
