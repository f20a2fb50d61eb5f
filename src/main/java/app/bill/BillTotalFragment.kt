/*
 * Shows a bill's total amount in a bill fragment, hiding the preferential and total-money views
 * during validation. Editing is also allowed when a type-specific billing permission is set.
 */
package app.bill

import utils.CommonUtils
import utils.BillUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.fensatra.light.R
import java.math.BigDecimal

class BillTotalFragment : BaseBillFragment2<BaseBillView>(), BillQueryView {

    override fun onDataLoaded(info: Map<String, BigDecimal>) {
        super.onDataLoaded(info)
        requireView().findViewById<TextView>(R.id.totalDisMoney).apply {
            // The amount is masked as "合计金额:***" when amounts aren't visible.
            text = if (isAmountVisible()) BillUtils.concatAll("合计金额", ':', CommonUtils.formatMoneyDefault(info["totaldismoney"])) else "合计金额:***"
        }
    }

    override fun isValid(): Boolean {
        // These views are hidden on every validation, before base validation runs.
        requireView().findViewById<LinearLayout>(R.id.preferentialLayout).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.totalmoney).visibility = View.GONE
        return super.isValid()
    }
    
    override fun isEditable(): Boolean {
        // Type 6 checks "销售立账方式" and all other types check "进货立账方式". Only an exact true grants
        // editing; otherwise the base rule decides.
        return (if (billData.orderType == 6) permissions["销售立账方式"] else permissions["进货立账方式"]) == true || super.isEditable()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
