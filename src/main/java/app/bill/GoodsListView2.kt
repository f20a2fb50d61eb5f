package app.bill

/**
 * Binds the list contract to BillItem rows and BillView4 and declares nothing else.
 */
interface GoodsListView2 : BillListContract<BillItem,BillView4>
