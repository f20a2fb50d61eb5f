package app.calc

import android.os.Bundle
import org.json.JSONArray
import utils.CommonUtils

class RowsPayload(name: String, dataBundle: Bundle) : JsonTableSection(name, dataBundle) {
    override fun fillRows() {
        val array = rows
        for (group in groups) {
            // Each group writes one row per payment row, so the output runs through all payments
            // once per group.
            for (goodsItem in helper.paymentList) {
                val item = MapAccessor(goodsItem)
                val row = JSONArray()
                for (value in group.fields) {
                    val fieldValue = value.evaluate(item).let {
                        // Doubles go out as plain decimal strings rather than raw JSON numbers.
                        if(it is Double){
                            CommonUtils.toBigDecimal(it).toPlainString()
                        }else{
                            it
                        }
                    }
                    row.put(fieldValue)
                }
                array.put(row)
            }
        }
    }
}
