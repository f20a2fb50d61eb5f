package app.bill

import android.os.Bundle
import entry.SqlDataResponse
import io.reactivex.Observable

/**
 * What a bill presenter offers its screen beyond the page contract (BillView2): the screen hands
 * it the permissions and the default bill data of the type, and the pages report edits of lines
 * and of the bill. P is the presenter type the pages are bound to, MASTER the header page and
 * DETAIL the goods pages.
 */
interface BillListPresenter<P, MASTER, DETAIL> {
    /** The permissions of the bill type; they are passed on to every page. */
    fun setPermissions(permission: Map<String, Boolean>)

    /**
     * The default data of the bill type (call 99): row 0 the common values, 2 customer, 3
     * supplier, 4 and 5 the stores, 6 and 7 the accounts.
     */
    fun onDefaultListLoaded(defaultList: List<Map<String, String>>)

    /** data (the bill or a copy from a picker) changed, e.g. a member card was chosen. */
    fun onDataChanged(data: OrderInfo, extra: Boolean)

    /** A line of list index was edited; it is priced again. */
    fun onItemChanged(item: GoodsItem, index: Int)

    /** The price request of a line (call 94). */
    fun buildGoodsPriceReq(item: GoodsItem, requestCode: Int): Observable<SqlDataResponse>

    /** Copies a price row onto the line. */
    fun fillResultItem(item: GoodsItem, resultItem: Map<String, String>, requestCode: Int)

    /** The stock check of a line; true when a row came back. */
    fun checkStock(item: GoodsItem, pos: Int): Observable<Boolean>

    /** Adds a picked line to list pos; the index it got and the line, or null when refused. */
    fun addItem(pos: Int, item: GoodsItem, replaced: Int): Pair<Int, GoodsItem>?

    /** A picker started by a page returned; false when the page should handle it itself. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, mode: Int, extraData: Bundle): Boolean
}
