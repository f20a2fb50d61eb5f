/*
 * Fixes the type parameter of BillFragmentContract to BillTotalListener and adds no members.
 */
package app.bill

interface BillObserver: BillFragmentContract<BillTotalListener> {

}
