/*
 * Narrows BillDetailView to ValueEditable and adds no members of its own.
 */
package app.bill

interface OrderBillView : BillDetailView<ValueEditable>
