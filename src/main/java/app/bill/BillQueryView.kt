/*
 * Detail view contract whose pages are BaseBillView.
 */
package app.bill

interface BillQueryView : BillDetailView<BaseBillView>
