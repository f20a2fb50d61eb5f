package app.bill

/**
 * No members of its own; it only binds the list contract to GoodsItem and BillSettingsView.
 */
interface BillFieldsView: BillListContract<GoodsItem, BillSettingsView> {
}
