package app.bill

import unnamed.BooleanExpression
import unnamed.Operand
import unnamed.ValueLookup

class BillPresenter(billData: BillData,masterView: ValueLookup, goodsList: BooleanExpression) : BaseBillPresenter2<Operand, ValueLookup, BooleanExpression>(billData,masterView, goodsList), Operand {
    /**
     * Both views are given this presenter before any other use.
     */
    init {
        masterView.setPresenter(this)
        goodsList.setPresenter(this)
    }

    override fun showMessage(key:String) {
        super.showMessage(key)
        when (key) {

            "orderdate" -> {
                // Registered after super.showMessage, so the base handling of the key runs first.
                // Each later change to the order date then calls updateOrderDate.
                billData.addAfter<Any?>("orderdate") { fieldId, oldValue ->
                    updateOrderDate()
                }
            }
        }
    }
}
