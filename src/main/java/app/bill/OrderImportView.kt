/*
 * Narrows BillDetailView to BillEditable, the contract OrderImportFragment implements.
 */
package app.bill

interface OrderImportView : BillDetailView<BillEditable>
