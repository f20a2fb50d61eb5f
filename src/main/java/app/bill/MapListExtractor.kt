/*
 * Adapts a SqlDataResponse to its map-list rows for RxJava mapping.
 */
package app.bill

import entry.SqlDataResponse
import io.reactivex.functions.Function

internal object MapListExtractor : Function<SqlDataResponse, List<Map<String, String?>>> {
    override fun apply(it: SqlDataResponse) = it.toMapList()
}
