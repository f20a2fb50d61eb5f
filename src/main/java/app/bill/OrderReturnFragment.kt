/*
 * Adds return-bill rules to the base bill screen. Every validity check reveals the import row. The
 * add buttons are gated by isEditable, which refuses manual entry when a permission requires a
 * linked receive-return bill. Tapping the import row opens an order query screen for the current
 * order info, passes the ids of goods already linked to orders, and waits for a result with
 * request code 0.
 */
package app.bill

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import fragments.OrderQueryFragment2
import unnamed.OperandItem
import unnamed.OperandList
import utils.DialogUtils

class OrderReturnFragment : BaseBillFragment2<OperandItem>(), OperandList {

    override fun isValid(): Boolean {
        // Shows the import row and sets its label on every validity check, before the base check
        // runs.
        requireView().findViewById<LinearLayout>(com.fensatra.light.R.id.importDdLayout).visibility = View.VISIBLE
        (requireView().findViewById<TextView>(com.fensatra.light.R.id.importDd)).text = "调入机构收货退货单"
        return super.isValid()
    }

    override fun isEditable(): Boolean {
        // When this permission demands a linked receive-return bill, manual adding is refused.
        if (permissions["机构发货退货单必须使用机构收货退货单"] as Boolean) {
            DialogUtils.showToast(
                activity, "必须调单关联执行！"
            )
            return false
        }
        // A zero count only shows a warning; the method still returns true.
        if (orderInfo.count == 0) DialogUtils.showToast(
            activity, "请选择收货机构!"
        )
        return true
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.importDdLayout -> {
                // Opens the order query screen in BaseFragmentActivity. It passes orderInfo fields
                // as the branch id, branch name and order date, and passes the overLimit flag as 1
                // or 0.
                val intent = Intent(
                    context, BaseFragmentActivity::class.java
                )
                intent.putExtra("name", "机构订单查询")
                intent.putExtra("id", orderInfo.orderType)
                intent.putExtra(
                    "targetTypeId",
                    153
                )
                intent.putExtra("branchid", orderInfo.count)
                intent.putExtra("branch", orderInfo.goodsName)
                intent.putExtra(
                    "overLimit",
                    if (permissions["不允许超订单执行"] as Boolean) 1 else 0
                )
                intent.putExtra(
                    "className",
                    OrderQueryFragment2::class.java.canonicalName
                )
                val list: MutableList<GoodsItem> = ArrayList()
                // Only goods with an order id above 0 are passed. For order ids 0, 5 and 7 the
                // extra is ["5", "7"].
                for (goodsItem: GoodsItem in orderInfo.subItems) {
                    if (goodsItem.order > 0) list.add(goodsItem)
                }
                intent.putExtra(
                    "listIDs",
                    list.map { it.order.toString() }.toTypedArray()
                )
                intent.putExtra("orderDate", orderInfo.barcode)
                startActivityForResult(intent, 0)
            }
            // Both add buttons go through isEditable, so they are blocked only when the
            // linked-bill permission is set.
            R.id.singleadd, R.id.multadd -> if (isEditable()) super.onClick(v)
            else -> super.onClick(v)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
