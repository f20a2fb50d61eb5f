package app.bill

class BillPresenter(billData: BillArguments,masterView: ValueLookup, goodsList: BooleanExpression) : BaseBillPresenter2<Operand, ValueLookup, BooleanExpression>(billData,masterView, arrayOf(goodsList)), Operand {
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
                // Each later change to the order date then calls onOrderDateChanged.
                getBindingHelper().addAfter("orderdate") { fieldId, oldValue ->
                    onOrderDateChanged()
                }
            }
        }
    }
}
