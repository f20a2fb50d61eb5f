/*
 * Handles taps on the import row by choosing a source bill type and opening the import dialog, and
 * ties editing and price entry to permission flags. A tap first reads the 销售立账方式 flag: when it is
 * off, type 6 opens at once. When it is on, rows in presenter.getItems(0) with order 0 require a
 * confirmation, which filters group 0 and then runs chooseBillType.
 */
package app.bill

import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import adapters.BaseListAdapter
import com.fensatra.light.R
import utils.CommonUtils
import utils.ConfigLoader
import utils.DialogUtils

class OrderImportFragment : BaseBillFragment2<BillEditable>(), OrderImportView {
    /**
     * Reuses orderInfo.unitCount as the bill type when it is nonzero and group 0 still has rows,
     * so a unitCount of 136 with rows present skips the choice dialog; otherwise the user picks.
     */
    private fun chooseBillType() {
        if (orderInfo.unitCount == 0 || presenter.getItems(0).isEmpty()) {
            // 136: warehouse stock-out bill, 6: sales order
            DialogUtils.showSingleChoiceDialogAt(
                requireContext(),
                "请选择调单单据类型",
                arrayOf("仓库出库单", "销售订单"),
                0,
                false
            ) { _, which -> if (which >= 0) showImportBillDialog(if (which == 0) 136 else 6) }
        } else showImportBillDialog(orderInfo.unitCount)
    }

    override fun onClick(v: View?) {
        if (v?.id != R.id.importDdLayout) {
            super.onClick(v); return
        }
        // The cast throws if the key is absent or not a Boolean, so the permissions map must hold
        // this flag.
        val orderSell = permissions["销售立账方式"] as Boolean
        if (!orderSell) {
            showImportBillDialog(6); return
        }
        // Confirmation is asked only when some row has order 0; inside the listener, filterItems
        // runs with an always-true predicate before the type choice.
        if (presenter.getItems(0).any { it.order == 0 }) {
            DialogUtils.showConfirmDialogFlag(
                context, "是否确定更改并清除原有来源数据?",
                DialogInterface.OnClickListener { _, _ -> presenter.filterItems(0) { true }; chooseBillType() },
                null, false
            )
        } else {
            chooseBillType()
        }
    }

    override fun isValid(): Boolean {
        requireView().findViewById<LinearLayout>(com.fensatra.light.R.id.pointslayout).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(com.fensatra.light.R.id.importDdLayout).visibility = View.VISIBLE
        return super.isValid()
    }

    /**
     * The must-use-order flag vetoes editing with a toast; otherwise the sales-accounting flag
     * grants editing even when the base class would refuse.
     */
    override fun isEditable(): Boolean {
        val isMustUseOrder = permissions["必须使用订单销售"] as Boolean
        if (isMustUseOrder) {
            DialogUtils.showToast(activity, "系统设置为" + "必须使用订单销售")
            return false
        }
        val orderSell = permissions["销售立账方式"] as Boolean
        return orderSell || super.isEditable()
    }

    override fun bindItemView(
        holder: ItemHolder,
        adapter: BaseListAdapter<AbstractBillItemRule>,
        position: Int,
        item: AbstractBillItemRule
    ) {
        super.bindItemView(holder, adapter, position, item)
        // Each run stores the value through the presenter, then reads a config number keyed by the
        // fixed prefix plus orderType; a value of 3 writes 手工录入 into 备注3, while 0 or less writes
        // nothing.
        item.setTextBinder("单价", ValueBinder<TextView> { _, _, _ ->
            presenter.setItemValue(item, mode)
            val num = CommonUtils.toInt(ConfigLoader.getNumericValues()["将进货单、销售单的价格提取来源存入到" + orderInfo.orderType]).toInt()
            if (num > 0) item.put("备注$num", "手工录入")
        })
    }
}
