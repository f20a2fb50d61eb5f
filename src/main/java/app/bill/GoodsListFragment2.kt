/*
 * Shows the goods lines of a bill as a list and sends edits to the presenter. The add buttons open
 * the goods picker, with a bundle handed over through BillUtils.pendingBundle. Each bound row
 * wires its quantity, menu and content clicks. isValid reshapes the bottom bar before deferring to
 * the base check, and onDataLoaded fills the totals.
 */
package app.bill

import adapters.BaseListAdapter
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.GoodsSelectListActivity
import entry.BillShownItem
import entry.ShowType
import entry.ViewType
import java.math.BigDecimal
import utils.BillUtils
import utils.CommonUtils

class GoodsListFragment2 : BaseBillFragment2<BillMasterView3>(), BillMasterView2 {

    /**
     * Renders s, a colon and z joined; a null z shows as the text null, since toString on a null
     * Any? returns that.
     */
    internal object LabelBinder : ValueBinder<TextView> {

        override fun bind(t: TextView, s: String?, z: Any?) {
            t.text = BillUtils.concatAll(s, ":", z.toString())
        }
    }

    override fun onClick(v: View?) {
        val id = v?.id ?: 0
        // Both add buttons share this path and differ only in the single flag, which is true for
        // singleadd.
        if (id == R.id.multadd || id == R.id.singleadd) {
            if (!isEditable()) return
            val intent = Intent(activity, GoodsSelectListActivity::class.java)
            val bundle = billData.bundle
            bundle.putBoolean("single", v!!.id == R.id.singleadd)
            bundle.putInt("fmPov", mode)
            bundle.putInt("includestop", 1)
            // The bundle travels through the static BillUtils.pendingBundle, not the intent; only
            // the member card number goes in as an extra.
            BillUtils.pendingBundle = bundle
            intent.putExtra("memcardno", billData.memberCardNo)
            startActivityForResult(intent, 0)
        } else super.onClick(v)
    }

    /**
     * Starts from the base item menu and drops both unit actions, so rows here offer no unit
     * change.
     */
    override fun createItemMenu(v: View, holder: RecyclerView.ViewHolder): PopupMenu {
        return super.createItemMenu(v, holder).apply {
            menu.removeItem(R.id.action_unit)
            menu.removeItem(R.id.multi_unit)
        }
    }
    /**
     * The layout changes run on every call, before the base check and whatever its result.
     */
    override fun isValid(): Boolean {
        val relativeLayout = requireView().findViewById<LinearLayout>(R.id.relativeLayout)
        relativeLayout.removeView(requireView().findViewById(R.id.moreinfo))
        relativeLayout.removeView(requireView().findViewById(R.id.exlayout))
        var layoutParams = relativeLayout.layoutParams as CoordinatorLayout.LayoutParams
        layoutParams.behavior = null
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.bottomMargin = 0
        relativeLayout.layoutParams = layoutParams
        requireView().findViewById<ImageView>(R.id.arrow).visibility = View.GONE
        val z = super.isValid()
        // When the base check fails, the shown fields are replaced by a single 货位名称 item.
        if (!z) {
            billShownItems.clear()
            billShownItems.add(BillShownItem("货位名称", "货位名称", "货位名称", ViewType.Text + ShowType.MONEY))
        }
        return z
    }

    override fun bindItemView(holder: ItemHolder, adapter: BaseListAdapter<AbstractBillItemRule>, position: Int, item: AbstractBillItemRule) {
        super.bindItemView(holder, adapter, position, item)
        (holder.extraInfoView.parent as View).visibility = View.GONE
        // The shown index is one-based: position 0 displays 1.
        holder.indexView.text = (position + 1).toString()
        bindTextView(holder.nameView, "名称", item)
        item.bindTextView("商品编码", holder.codeView, LabelBinder)
        val pra = item
        val isOnline = pra.isActive(billData.orderType)
        // Shown when the line is selectable for this order type, mode, permission and state code,
        // or when canEditItem allows it.
        holder.menuButton.visibility =
            if (pra.isSelectable(billData.orderType, mode, permissions["销售立账方式"] == true, billData.stateCode)
                || canEditItem(pra)
            ) View.VISIBLE else View.GONE
        // Quantity takes focus only with the 允许修改数量 permission and for lines that isActive reports
        // false; active lines pick serial numbers instead.
        holder.quantityView.isFocusable = CommonUtils.isTrue(permissions["允许修改数量"]) && !isOnline
        if (isOnline) {
            holder.quantityView.setOnClickListener {
                // The position is read at click time because rows may have moved since binding;
                // NO_POSITION means the row is gone, so the click is dropped.
                val pos = holder.getAdapterPosition()
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                val item = adapter.getItem(pos)
                item?.let {
                    openSerialNumChoose(it, pos)
                }
            }
        } else {
            // Holders are recycled, so a listener left by an active line must be cleared here.
            holder.quantityView.setOnClickListener(null)
        }
        holder.menuButton.setOnClickListener {
            createItemMenu(it, holder).show()
        }
        // Ignores the text and value it receives; each time it runs, it hands the line to
        // presenter.addItem with the current mode.
        val quantityBinder = object : ValueBinder<TextView> {
            override fun bind(t: TextView, s: String?, z: Any?) {
                presenter.addItem(pra as GoodsItem, mode)
            }
        }
        bindTextView(holder.quantityView, "数量", item)
        item.setTextBinder("数量", quantityBinder)
        bindTextView(holder.unitView, "单位名称", item)
        holder.contentView.setOnClickListener {
            onItemClick(holder.getAdapterPosition())
        }
    }
    override fun onDataLoaded(summary: Map<String, BigDecimal>) {
        // Quantity uses BillUtils.scale. The item count uses 0 decimals.
        requireView().findViewById<TextView>(R.id.total).text = String.format(
            "数量合计:%s",
            CommonUtils.formatMoneyScale(summary["number"], BillUtils.scale)
        )
        requireView().findViewById<TextView>(R.id.countNum).text = "条目数量:" + CommonUtils.formatMoney(summary["goodscount"], 0, true)
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
