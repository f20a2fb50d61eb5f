/*
 * Reads two location query responses and stores the top-flagged location from each into the goods
 * item's two location slots. It then notifies the item's listener.
 */
package app.bill

import entry.SqlDataResponse
import io.reactivex.functions.BiFunction
import utils.CommonUtils

internal class LocationPairConsumer(private val goodsItem: GoodsItem) : BiFunction<SqlDataResponse, SqlDataResponse, Boolean> {
    override fun apply(resp1: SqlDataResponse, resp2: SqlDataResponse): Boolean {
        return updateLocations(resp1, resp2)
    }

    /**
     * Each response uses only its first row. A missing row becomes an empty map.
     */
    fun updateLocations(resp1: SqlDataResponse, resp2: SqlDataResponse): Boolean {
        // Only a row flagged as top sets the location
        resp1.toMapList().firstOrNull().let { it ?: emptyMap<String, String>() }.let {
            if (CommonUtils.toInt(it["isTop"]) == 1) {
                goodsItem.locationId = CommonUtils.toInt(it["货位ID"])
                goodsItem.locationName = it["货位名称"] ?: ""
            }
        }
        // The second response fills the second slot (locationId1, locationName1).
        resp2.toMapList().firstOrNull().let { it ?: emptyMap<String, String>() }.let {
            if (CommonUtils.toInt(it["isTop"]) == 1) {
                goodsItem.locationId1 = CommonUtils.toInt(it["货位ID"])
                goodsItem.locationName1 = it["货位名称"] ?: ""
            }
        }
        // The listener is notified and true is returned even if neither slot changed.
        goodsItem.notifyListener()
        return true
    }
}
