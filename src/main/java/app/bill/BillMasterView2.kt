package app.bill

/**
 * Narrows BillDetailView to BillMasterView3, adding no members.
 */
interface BillMasterView2 : BillDetailView<BillMasterView3> {
}
