/*
 * Runs the goods page of a bill. The add buttons open GoodsSelectListActivity, and the import row
 * opens an OrderQueryFragment screen for bill type 119; both request a result with code 0.
 * onDataLoaded fills the quantity, amount, cost and item-count labels from a totals map, masking
 * money with "***" when a permission is missing. isValid reshapes the layout before delegating,
 * and when the base check fails it swaps the detail columns for a fixed four-item set.
 * bindItemView routes each row's quantity edits to the presenter and turns the quantity red when
 * weight is below quantity on an outgoing bill.
 */
package app.bill

import adapters.BaseListAdapter
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import com.fensatra.t1fxzyb.activity.GoodsSelectListActivity
import entry.BillShownItem
import entry.ShowType
import entry.ViewType
import fragments.OrderQueryFragment
import java.math.BigDecimal
import utils.BillUtils
import utils.CommonUtils

class BillGoodsFragment2 : BaseBillFragment2<BillExtraView>(), BillPageView {
    override fun onClick(view: View?) {
        when (view?.id) {
            // Editing is checked first, so a read-only bill never opens the picker.
            com.fensatra.light.R.id.singleadd, com.fensatra.light.R.id.multadd -> {
                if (!isEditable())
                    return
                val actIntent = Intent(activity, GoodsSelectListActivity::class.java)
                // The settings travel in the bill's own bundle through the static
                // BillUtils.pendingBundle, not as intent extras; only the member card number goes
                // in the intent. "single" is true only for the singleadd button, and "includestop"
                // is 1 only when orderType is 1002.
                val bundle = orderInfo.bundle
                val tmpPermit = view!!.id == com.fensatra.light.R.id.singleadd
                bundle.putBoolean("single", tmpPermit)
                bundle.putInt("fmPov", mode)
                bundle.putInt("includestop", if (orderInfo.orderType in intArrayOf(1002)) 1 else 0)
                BillUtils.pendingBundle = bundle
                actIntent.putExtra("memcardno", orderInfo.memberCardNo)
                startActivityForResult(actIntent, 0)
            }
            com.fensatra.light.R.id.importDdLayout -> {
                val intent = Intent(context, BaseFragmentActivity::class.java)
                intent.putExtra("name", "仓库要货单")
                //仓库要货单的单据类型
                intent.putExtra("id", 119)
                // The import type 119 is also written into orderInfo under "importBllType", so the
                // bill records which type the import used.
                orderInfo.writeValue(null, "importBllType", 119)
                intent.putExtra("billState", orderInfo.stateCode) //单据状态
                intent.putExtra("outstockid", orderInfo.quantity)

                intent.putExtra("storeid", orderInfo.index)

                intent.putExtra("outstock", orderInfo.title)
                intent.putExtra("stock", orderInfo.secondaryName)
                intent.putExtra("ordertypeid", orderInfo.orderType)
                intent.putExtra("className", OrderQueryFragment::class.java.canonicalName)
                startActivityForResult(intent, 0)
            }
            else -> super.onClick(view)
        }
    }

    /**
     * Quantity is formatted with BillUtils.priceScale, while the two money values use the default
     * money format. The item count comes from orderInfo.subItems.size rather than from info.
     */
    override fun onDataLoaded(info: Map<String, BigDecimal>) {
        val numLab = requireView().findViewById<TextView>(R.id.total)
        val amoutInPriceLab = requireView().findViewById<EditText>(R.id.preferentials)
        val totalCostMoneyLab = requireView().findViewById<TextView>(R.id.totalmoney)
        val countNumBox = requireView().findViewById<TextView>(R.id.countNum)

        numLab.text = "数量合计:%s".format(CommonUtils.formatMoneyScale(info["number"], BillUtils.priceScale))

        amoutInPriceLab.setText(
            if (isAmountVisible())
                CommonUtils.formatMoneyDefault(info["totaldismoney"]) else "***"
        )

        // Cost needs both amount visibility and cost permission; if either is missing, "***" is
        // shown.
        totalCostMoneyLab.text = "成本金额合计:%s".format(if (isAmountVisible() && hasCostPermission())
            CommonUtils.formatMoneyDefault(
                info["cosmoney"]
            ) else "***"
        )

        countNumBox.text = "条目数量:" + orderInfo.subItems.size
    }

    override fun getKeys(): List<String> {
        // Removes every key containing the character 折, so no such column is offered on this page.
        return super.getKeys().toMutableList().filter { !it.contains("折") }
    }

    override fun isValid(): Boolean {
        // These view changes run on every isValid call, before the base check. The moreinfo view
        // is removed, and the preferentials box becomes a non-focusable display styled like
        // totalmoney.
        requireView().findViewById<LinearLayout>(R.id.relativeLayout)
            .removeView(requireView().findViewById(R.id.moreinfo))
        requireView().findViewById<TextView>(R.id.textView44).text = "金额合计:"
        requireView().findViewById<EditText>(R.id.preferentials).apply {
            isFocusable = false
            setTextColor(requireView().findViewById<TextView>(R.id.totalmoney).textColors)
            // textSize reads back in pixels but the setter takes sp, so dividing by scaledDensity
            // keeps the same on-screen size. For example, 42px at scaledDensity 3 sets 14sp.
            textSize = requireView().findViewById<TextView>(R.id.totalmoney).textSize /
                    this@BillGoodsFragment2.resources.displayMetrics.scaledDensity
        }
        requireView().findViewById<LinearLayout>(R.id.importDdLayout).apply {
            visibility = View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.importDd).text = "调入单据"

        // When the base check fails, the detail columns are replaced. Each system item is looked
        // up by key with first, which throws if a key is missing, and is copied so the list holds
        // its own instances.
        return super.isValid().also {
            if (!it) {
                billShownItems.clear()
                billShownItems.addAll(arrayOf("库存数量", "金额", "成本金额").map { key ->
                    BillShownItem.SYSTEM_DETAIL_ITEMS.first { item -> item.key == key }.copy()
                })
                // Inserting at index 2 gives the order 库存数量, 金额, 成本价, 成本金额. The formula shows cost
                // price times conversion rate only when both the cost and amount permissions are
                // held; otherwise it shows "***".
                billShownItems.add(
                    2, BillShownItem(
                        "成本价", "成本价", "显示成本",
                        ViewType.Text + ShowType.PRICE,
                        "if([查看成本权限]&&[查看金额权限]) {[成本价]*[换算率]} else { '***' }"
                    )
                )
            }
        }

    }

    override fun bindItemView(
        holder: ItemHolder,
        adapter: BaseListAdapter<AbstractBillItemRule>,
        position: Int,
        item: AbstractBillItemRule
    ) {
        super.bindItemView(holder, adapter, position, item)
        // The binder replaces the quantity behaviour. Items whose mode is one of the two listed
        // modes go to onGoodsChanged, and all others go to onItemChanged. Both casts assume a
        // GoodsItem.
        item.setTextBinder("数量", object : ValueBinder<TextView> {
            override fun bind(view: TextView, k: String?, v: Any?) {
                if (item.mode in listOf("先进先出", "后进先出"))
                    presenter.onGoodsChanged(item as GoodsItem, mode)
                else
                    presenter.onItemChanged(item as GoodsItem, mode)
                // A row turns red when the bill is outgoing for this mode and item.weight is below
                // item.quantity. Otherwise the default colour is restored, so reused holders do
                // not keep the red.
                if (orderInfo.isOutStock(mode) && item.weight < item.quantity) {
                    holder.quantityView.setTextColor(Color.RED)
                } else
                    holder.quantityView.setTextColor(holder.defaultView.textColors)
            }

        })
    }

    /**
     * Only delegates to the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }


}
