/*
 * Callback for views that are told when a bill's total amount changes.
 */
package app.bill

interface BillTotalListener : BaseView
{
	fun onTotalChanged(totalAmount : Double, loaded : Boolean, force : Boolean)
}
