/*
 * Receives a numeric value together with two boolean flags.
 */
package app.bill

interface ValueListener : BaseView {
    fun update(value: Double, firstFlag: Boolean, secondFlag: Boolean)
}
