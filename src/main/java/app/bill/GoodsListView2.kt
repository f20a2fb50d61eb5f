package app.bill

/**
 * Binds the list contract to GoodsItem rows and BillView4 and declares nothing else.
 */
interface GoodsListView2 : BillListContract<GoodsItem,BillView4>
