package app.bill

/**
 * No members of its own; it only fixes the contract's presenter type to BillSettingsView.
 */
interface BillMasterView: BillFragmentContract<BillSettingsView> {
}
