/*
 * Filter whose accept returns true for every rule it is given.
 */
package app.bill

object AlwaysTrueFilter {
    fun accept(rule: AbstractBillItemRule) = true
}
