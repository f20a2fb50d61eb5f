/*
 * Predicate over bill item rules that returns true for every item.
 */
package app.bill

object AcceptAllFilter : (AbstractBillItemRule) -> Boolean {
    override fun invoke(it: AbstractBillItemRule): Boolean {
        return true
    }

}
