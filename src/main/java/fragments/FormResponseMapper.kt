/*
 * Rx mapping step that rewrites every row of a query response in place and returns the same
 * response instance it received.
 */
package fragments

import app.calc.DecimalParser
import entry.SqlDataResponse
import io.reactivex.functions.Function

internal object FormResponseMapper : Function<SqlDataResponse, SqlDataResponse> {
    override fun apply(sqlResponse: SqlDataResponse): SqlDataResponse {
        val fieldMap = mapOf(
            "Former_List_ID" to "ListID",
            "Prod_Name" to "名称",
            "Prod_Code" to "商品编码",
            "Prod_ID" to "商品ID",
            "_Prod_ProdDw" to "单位",
            "Prod_ProdDw" to "单位ID",
            "ProdSpec" to "规格",
            "ProdType" to "型号",
            "BarCode" to "条码",
            "Prod_Number" to "数量",
            "CheckNumber" to "验货数量",
            "_Stor_ID" to "仓库名称",
            "Stor_ID" to "仓库ID",
            "_Ss_ID" to "货位名称",
            "Ss_ID" to "货位ID",
            "SerialNOList" to "序列号",
            "YHSerialNOList" to "已选序列号",
            "List_ID" to "_List_ID"
        )
        // Matches the first run of word characters, '|' or '-'. For example, "{ab-12}" yields
        // "ab-12", and a missing or unmatched Former_GUIdentity yields an empty GUIdentity.
        val kwPattern = Regex("[\\w|-]+")
        // Each row must be a mutable string map, otherwise the cast throws.
        for (it in sqlResponse.toMapList().map { row -> row as MutableMap<String, String> }) {
            // Keys are renamed through fieldMap before GUIdentity is set from the former identity
            // value.
            DecimalParser.renameKeys(it, fieldMap)
            val guid = it["Former_GUIdentity"] ?: ""
            it["GUIdentity"] = kwPattern.find(guid)?.value ?: ""
        }
        return sqlResponse
    }
}
