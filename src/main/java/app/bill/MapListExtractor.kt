package app.bill

import entry.SqlDataResponse
import h1.a.t.f

/**
 * Stateless, so one shared instance serves every call; it only forwards to toMapList.
 */
internal object MapListExtractor : f<SqlDataResponse, List<Map<String, String?>>> {
    override fun apply(it: SqlDataResponse) = it.toMapList()
}
