package app.bill

/**
 * Header page of the branch bills 154 and 155 (BillFormFragment), bound to BillDetailPresenter.
 */
interface ShowItemsProvider : BillView<GoodsItem, ValueEditable>
