/*
 * Collects request parts as JsonNode entries, in the order they are added, and writes them into
 * one JSONObject. Each add method builds its section from the bundle, fills it right away, and
 * appends it. Sections map to the keys UserID, VER, Call, M_Data, D_Data1 and D_Data2. toString
 * serializes the object built on first access.
 */
package app.calc

import android.os.Bundle
import app.bill.BillData
import java.util.ArrayList
import org.json.JSONObject

open class JsonBuilder(dataBundle: Bundle) : JsonNode {

    /**
     * 获取数据
     */
    protected val bundle: Bundle = dataBundle
    private val entries: ArrayList<JsonNode> = ArrayList()

    protected val helper: BillData = BillData(dataBundle)

    /**
     * The object is built once, on first access. Entries added after that do not appear in it.
     */
    val jsonObject by lazy {
        JSONObject().apply {
            fill(this)
        }
    }

    override fun toString(): String {
        return jsonObject.toString()
    }

    fun addUserId(init: UserIdEntry.() -> Int) {
        val entry = UserIdEntry("UserID", bundle)
        entry.setUserId(entry.init())
        entries.add(entry)
    }

    fun addVersion(init: StringParam.() -> String) {
        val entry = StringParam("VER", bundle)
        entry.setValue(entry.init())
        entries.add(entry)
    }

    override fun fill(jsonObject: JSONObject) {
        entries.forEach {
            it.fill(jsonObject)
        }
    }

    fun addMData(init: RecordBuilder.() -> Unit) {
        val section = RecordBuilder("M_Data", bundle)
        section.init()
        // Values are resolved as soon as the block has run, using the bundle's current contents.
        section.fillValues()
        entries.add(section)
    }

    fun addCall(init: StringParam.() -> String) {
        val entry = StringParam("Call", bundle)
        entry.setValue(entry.init())
        entries.add(entry)
    }

    /**
     * 数组数据
     * @param count 行数
     * @param init RecordBuilder.(Int) -> Unit
     */
    fun addRows(count: Int, init: RecordBuilder.(index: Int) -> Unit) {
        // A count of zero or less is rejected before any section is created.
        if (count <= 0) throw IllegalArgumentException("必须大于0")
        val section = JsonTableSection("D_Data1", bundle)
        repeat(count) {
            section.addRow(init)
        }
        section.fillRows()
        entries.add(section)
    }

    fun addSingle(init: RecordBuilder.(index: Int) -> Unit) {
        // Unlike addRows, this writes exactly one row under D_Data2, using a RowsPayload.
        val section = RowsPayload("D_Data2", bundle)
        section.addRow(init)
        section.fillRows()
        entries.add(section)
    }
}
