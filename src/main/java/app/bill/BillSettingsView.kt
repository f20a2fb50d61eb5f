/*
 * Master view contract that adds no members of its own.
 */
package app.bill

interface BillSettingsView : MasterView {
}
