/*
 * Bill fragment that only lets goods be added once an import rule and a branch selection allow it.
 * It also offers an import button that opens an order-query screen, passing the bill's branch,
 * date and already-linked order IDs.
 */
package app.bill

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import fragments.OrderQueryFragment2
import unnamed.Clause
import unnamed.ClauseList
import utils.DialogUtils

class BillImportFragment : BaseBillFragment2<Clause>(), ClauseList {

    /**
     * Shows a toast whenever it returns false, so callers only need to stop on false.
     */
    override fun isEditable(): Boolean {
        // When this permission is set, adding is refused outright, whatever branch is chosen.
        return if (permissions["机构收货退货单必须使用机构收货单"] as Boolean) {
            DialogUtils.showToast(activity, "必须调单关联执行！")
            false
        } else {
            (billData.count != 0).also { if (!it) DialogUtils.showToast(activity, "请选择发货机构!") }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id ?: 0) {
            com.fensatra.light.R.id.multadd -> {
                if (isEditable()) super.onClick(view)
            }

            com.fensatra.light.R.id.importDdLayout -> {
                // The target screen receives the bill context. Its result comes back under request
                // code 0.
                Intent(context, BaseFragmentActivity::class.java).let { intent ->
                    intent.putExtra("name", "机构订单查询")
                    intent.putExtra("id", billData.orderType)
                    intent.putExtra("targetTypeId", 151)
                    intent.putExtra("branchid", billData.count)
                    intent.putExtra("branch", billData.goodsName)
                    intent.putExtra("overLimit", if (permissions["不允许超订单执行"] as Boolean) 1 else 0)
                    intent.putExtra("className", OrderQueryFragment2::class.java.canonicalName)
                    // Only sub-items with a positive order are passed. For example, orders 0, 12
                    // and 15 give ["12", "15"].
                    intent.putExtra("listIDs", billData.subItems.filter { it.order > 0 }.map { it.order.toString() }.toTypedArray())
                    intent.putExtra("orderDate", billData.barcode)
                    startActivityForResult(intent, 0)
                }
            }

            com.fensatra.light.R.id.singleadd -> {
                if (isEditable()) super.onClick(view)
            }

            else -> {
                super.onClick(view)
            }
        }
    }

    /**
     * Shows the import row and sets its label before deferring to the base validity check. It runs
     * on every call and needs the view to exist.
     */
    override fun isValid(): Boolean {
        requireView().run {
            findViewById<LinearLayout>(R.id.importDdLayout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.importDd).text = "调入机构收货单"
        }
        return super.isValid()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
