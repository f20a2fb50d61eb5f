package app.bill

import entry.SqlDataResponse
import io.reactivex.functions.Function
import utils.CommonUtils

/**
 * Writes into the given goodsItem as a side effect, so each instance is tied to one item.
 */
internal class StockQuantityFilter(private val goodsItem: GoodsItem) : Function<SqlDataResponse, Boolean> {
    override fun apply(it: SqlDataResponse): Boolean {
        return testQuantity(it)
    }

    // Stores the available quantity of the first row; false when the query returned no row
    fun testQuantity(it: SqlDataResponse): Boolean {
        // Only the first row counts; any further rows are ignored.
        val map = it.toMapList().firstOrNull()
        goodsItem.availableQty = CommonUtils.toBigDecimal(map?.get("可用数量")).toDouble()
        return map != null
    }
}
