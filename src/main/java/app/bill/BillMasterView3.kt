/*
 * A master view type that adds nothing to MasterView.
 */
package app.bill

interface BillMasterView3 : MasterView {
}
