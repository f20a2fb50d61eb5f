/*
 * Wraps a Gson-deserialized table: each fields entry describes a column whose first element is its
 * key, and each data row lists values in column order. getKeywords and toMapList call
 * requireSuccess once, then cache their result in the private fields; the other accessors read
 * fields directly without that call.
 */
package entry

import com.google.gson.annotations.SerializedName
import java.util.Locale

data class SqlDataResponse(
      @SerializedName("D_Fields") val fields: List<List<String>>,
      @SerializedName("D_Data") val data: List<List<String>>
) : BaseResponse() {

    fun getFieldKeys() = fields.map { it.first() }.toTypedArray()

    fun getFieldMap(): Map<String, String> {
        val map = linkedMapOf<String, String>()
        // Each field entry needs at least two elements; a duplicate key keeps its last value but
        // its first position.
        fields.forEach { field -> map[field[0]] = field[1] }
        return map
    }

    private var _keywords: Array<String>? = null
    private var _mapList: List<Map<String, String>>? = null

    /**
     * 字段名称列表
     */
    fun getKeywords(): Array<String> {
        if (_keywords == null) {
            requireSuccess()
            _keywords = fields.map { it.first() }.toTypedArray()
        }
        return _keywords!!
    }

    val size: Int get() = data.size

    fun indexOfKey(key: String): Int {
        // Matching ignores case, so "name" finds "NAME"; the first matching column wins.
        fields.forEachIndexed { i, it -> if (it[0].lowercase(Locale.CHINA) == key.lowercase(Locale.CHINA)) return i }
        return -1
    }

    /**
     * 是否为空
     */
    fun isEmpty(): Boolean {
        requireSuccess()
        return data.isEmpty()
    }

    fun toMapList(): List<Map<String, String>> {
        if (_mapList == null) {
            requireSuccess()
            _mapList = data.map { row ->
                val map = mutableMapOf<String, String>()
                // Values pair with keys by position, so a row longer than fields throws.
                row.forEachIndexed { index, s -> map[getKeywords()[index]] = s }
                map
            }
        }
        return _mapList!!
    }

}
