/*
 * Builds a JSON table: addRow records field groups, fillRows turns each item of a group's list
 * into an array of evaluated field values, and fill puts the rows array under the section name.
 */
package app.calc

import android.os.Bundle
import org.json.JSONArray
import org.json.JSONObject
import utils.CommonUtils

open class JsonTableSection(name: String, dataBundle: Bundle) : NamedSection(name, dataBundle) {

    val rows = JSONArray()
    val groups = mutableListOf<RecordBuilder>()

    override fun fill(jsonObject: JSONObject) {
        jsonObject.put(name, rows)
    }

    fun addRow(init: RecordBuilder.(Int) -> Unit) {
        // Имя группы значения не играет
        val t = RecordBuilder("", bundle)
        // groups.size is read before the add, so the lambda receives its own zero-based group
        // index.
        t.init(groups.size)
        groups.add(t)
    }

    open fun fillRows() {
        groups.forEachIndexed { index, t ->
            // The first group takes its own item set, all later groups share the other one
            val items = if (index == 0) helper.subItems else helper.goodsItems
            items.forEach {
                val o2 = MapAccessor(it)
                // Calling fillRows again appends duplicate rows, since rows is never cleared.
                rows.put(JSONArray().apply {
                    t.fields.forEach {
                        var o: Any? = it.evaluate(o2)

                        if (o is Double) {
                            o = CommonUtils.toBigDecimal(o).toPlainString()
                        }

                        put(o)
                    }
                })
            }
        }
    }

}
