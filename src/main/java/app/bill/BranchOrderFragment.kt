/*
 * Runs the item page of a bill fed from another branch's orders. Adding goods is gated by
 * isEditable. The import row opens an OrderQueryFragment2 screen for target type 150, passing the
 * branch from orderInfo and the order ids already linked to the bill's items. isEditable blocks
 * adding when a permission forces importing, and otherwise requires a branch to be chosen. isValid
 * only reveals and relabels the import row before the base check.
 */
package app.bill

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import fragments.OrderQueryFragment2
import unnamed.Term
import unnamed.TermList
import utils.DialogUtils

class BranchOrderFragment : BaseBillFragment2<Term>(), TermList {
    override fun onClick(view: View?) {
        when (view?.id) {
            com.fensatra.light.R.id.multadd, com.fensatra.light.R.id.singleadd -> {
                // The gate here is the overridden isEditable below, so its toasts explain the
                // refusal.
                if (!isEditable())
                    return
                super.onClick(view)
            }
            com.fensatra.light.R.id.importDdLayout -> {
                val intent = Intent(context, BaseFragmentActivity::class.java)
                intent.putExtra("name", "机构订单查询")
                intent.putExtra("id", orderInfo.orderType)
                //机构订单的单据类型
                intent.putExtra("targetTypeId", 150)

                intent.putExtra("branchid", orderInfo.count)
                intent.putExtra("branch", orderInfo.goodsName)
                // This is 1 only when the permission maps to true; a missing or false entry sends
                // 0.
                intent.putExtra(
                    "overLimit",
                    if (permissions["不允许超订单执行"] == true) 1 else 0
                )
                intent.putExtra("className", OrderQueryFragment2::class.java.canonicalName)
                // Only items with an order id above 0 are sent, as strings, so the query screen
                // knows which orders are already linked. Every item must be a GoodsItem or the
                // cast fails.
                val listIDs = orderInfo.subItems.filter {
                    (it as GoodsItem).order > 0
                }.map { (it as GoodsItem).order.toString() }.toTypedArray()

                intent.putExtra("listIDs", listIDs)
                intent.putExtra("orderDate", orderInfo.barcode)


                startActivityForResult(intent, 0)
            }
            else -> super.onClick(view)
        }
    }

    override fun isValid(): Boolean {
        requireView().findViewById<LinearLayout>(R.id.importDdLayout).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.importDd).text = "调入机构发货单"
        return super.isValid()
    }

    override fun isEditable(): Boolean {
        // The permission check comes first, so while it is set, adding is refused even when a
        // branch is chosen.
        if (permissions["机构收货单必须使用机构发货单"] == true) {
            DialogUtils.showToast(activity, "必须调单关联执行！")
            return false
        }
        // A count of 0 means no branch is chosen, and the toast then asks for one.
        return (orderInfo.count != 0).also {
            if (!it)
                DialogUtils.showToast(activity, "请选择发货机构!")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
