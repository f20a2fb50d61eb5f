/*
 * Opens an order query screen when the import row is tapped, passing the bill's type, branch, date
 * and already linked order ids. The screen runs in BaseFragmentActivity, hosting
 * OrderQueryFragment2, and is started for a result with request code 0. isEditable limits both add
 * buttons, and isValid relabels the import row.
 */
package app.bill

import unnamed.BooleanExpression
import unnamed.Operand
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import fragments.OrderQueryFragment2
import utils.CommonUtils
import utils.DialogUtils
import android.view.View

class OrgOrderFragment : BaseBillFragment2<Operand>(),
    BooleanExpression {
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.importDdLayout -> {
                val intent = Intent(
                    context,
                    BaseFragmentActivity::class.java
                )
                intent.putExtra("name", "机构订单查询")
                intent.putExtra("id", orderInfo.orderType)
                intent.putExtra("targetTypeId", CommonUtils.toInt(159))
                intent.putExtra("branchid", orderInfo.count)
                intent.putExtra("branch", orderInfo.goodsName)
                // Sends 1 when the 不允许超订单执行 flag is set and 0 otherwise; the cast throws if the
                // key is missing.
                intent.putExtra("overLimit", if (permissions["不允许超订单执行"] as Boolean) 1 else 0)

                intent.putExtra("className", OrderQueryFragment2::class.java.canonicalName)
                // Only rows linked to an order (order > 0) contribute, and duplicates stay: orders
                // 0, 12, 12 give ["12", "12"].
                intent.putExtra(
                    "listIDs",
                    orderInfo.subItems.filter { it.order > 0 }.map { it.order.toString() }
                        .toTypedArray()
                )
                intent.putExtra("orderDate", orderInfo.barcode)
                startActivityForResult(intent, 0)
            }
            // Both add buttons do nothing when isEditable returns false, since isEditable has
            // already shown the reason.
            R.id.multadd, R.id.singleadd -> if (isEditable()) super.onClick(v) else return
            else -> super.onClick(v)
        }
    }

    override fun isValid(): Boolean {
        requireView().findViewById<LinearLayout>(com.fensatra.light.R.id.importDdLayout).visibility =
            View.VISIBLE
        requireView().findViewById<TextView>(com.fensatra.light.R.id.importDd).text = "调入要货确认单"
        return super.isValid()
    }

    override fun isEditable(): Boolean {
        if (permissions["必须使用机构要货确认单"] as Boolean) {
            DialogUtils.showToast(activity, "必须调单关联执行！")
            return false
        }
        // A missing receiving branch (count 0) only warns, and editing is still allowed because
        // true is returned below.
        if (orderInfo.count == 0) {
            DialogUtils.showToast(activity, "请选择收货机构!")
        }
        return true
    }
}
