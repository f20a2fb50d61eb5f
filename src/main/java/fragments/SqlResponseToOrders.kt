/*
 * Maps a SqlDataResponse to a list of GoodsItem for RxJava, adding display columns to each row.
 * Column names are taken by position from getKeywords: index 3 for the name, 5 for the unit name,
 * and 10 times 9 for the amount.
 */
package fragments

import utils.CommonUtils
import app.bill.GoodsItem
import entry.SqlDataResponse
import io.reactivex.functions.Function
internal object SqlResponseToOrders: Function<SqlDataResponse, List<GoodsItem>> {
    override fun apply(response: SqlDataResponse): List<GoodsItem> {
        val kws=response.getKeywords()
        // The rows are built as mutable maps, so the copies below can be added in place.
        return response.toMapList().map { it as MutableMap<String, String> }.map {
            // Missing values in any of these columns become "".
            it["已选序列号"]=it["CheckSerialNO"] as String??:""
            it["名称"]=it[kws[3]] as String??:""
            it["单位名称"]=it[kws[5]] as String??:""
            // For example, 3 in the kws[10] column and 2.5 in the kws[9] column give 7.5, which is
            // then formatted.
            val money=CommonUtils.toBigDecimal(it[kws[10]]).multiply( CommonUtils.toBigDecimal(it[kws[9]]))
            it["金额"]=CommonUtils.formatMoneyDefault(money)
            GoodsItem(it as MutableMap<String, Any>)
        }
    }
}
