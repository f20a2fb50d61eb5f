/*
 * Builds the confirm-inspection request on top of the inspection rules. It first requires a bill
 * number and then runs the inherited detail checks. After that it writes a FLYH call with one
 * M_Data record and a single D_Data1 row. Values go in the fixed order shown, and both the header
 * and the row start with autoId.
 */
package app.calc

import utils.BillUtils
import android.os.Bundle
import com.fensatra.t1fxzyb.activity.BaseApplication
import utils.CommonUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ConfirmInspectionSubmit(bundle: Bundle) : InspectionSubmit(bundle) {

    /**
     * Read from the bundle once, when the object is built, and used as the first value of both the
     * header and the detail row.
     */
    val autoId = CommonUtils.toInt(bundle["AutoID"])


    override fun validate() {
        // Both a missing key and an empty string give the default empty value and are rejected
        // before any inherited check runs.
        val fl_BillSn = bundle.getString("fl_BillSn", "")
        if (fl_BillSn.isNullOrEmpty()) throw IllegalArgumentException("请录入编号")
        super.validate()
    }

    override fun createResult(): JsonBuilder {
        return JsonBuilders.build(bundle) {
            addCall { "FLYH" }
            addMData {
                addConstant(autoId, idTransform)
                addValue("fl_BillSn")
                addValue("fl_order_date")
                // Only the time of day is kept, formatted as HH:mm:ss with Locale.CHINA.
                addValue("orderdatetime") {value,_->
                    SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(value)
                }
                addValue("fl_notes")
                addConstant(listId)
                addConstant(1)
                addInt("fl_staffid")
                addConstant(BaseApplication.getID())
                // The timestamp is taken when the JSON is built, not when the bundle was filled.
                addConstant(BillUtils.dateFormat.format(Date()))
                addInt("confim")
                addConstant(BaseApplication.getUserID())
                addConstant("Android")
            }

            // Exactly one detail row is produced here, whatever the number of sub-items in the
            // bundle.
            addRows(1) {
                addInt("_List_ID", idTransform)
                addConstant(autoId, idTransform)
                addValue("GUIdentity")
                addDouble("验货数量", scale = BillUtils.priceScale)
                addValue("已选序列号")
                addValue("notes")
            }
        }
    }
}
