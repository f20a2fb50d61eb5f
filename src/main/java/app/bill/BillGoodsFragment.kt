/*
 * A goods-line bill screen. Both add buttons open GoodsSelectListActivity, and the bill context
 * goes through a shared bundle in BillUtils rather than the intent. Each row gets a retail-price
 * title and a disabled value view. The amount is shown only with the "商品零售价" permission. isValid
 * reshapes the bottom bar before delegating, and onDataLoaded fills the quantity and line-count
 * totals.
 */
package app.bill

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout

import adapters.BaseListAdapter

import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.GoodsSelectListActivity

import entry.BillShownItem
import entry.ShowType
import entry.ViewType

import java.math.BigDecimal

import utils.BillUtils
import utils.CommonUtils
import utils.ListParcelable

class BillGoodsFragment : BaseBillFragment2<ValueEditable>(), OrderBillView {

    override fun onClick(view: View?) {
        val id = view?.id ?: 0
        when {
            // Both add buttons take this path; "single" records whether the single-add button was
            // the one pressed.
            id == com.fensatra.light.R.id.singleadd || id == com.fensatra.light.R.id.multadd -> {
                if (!isEditable()) {
                    return
                }
                val goodsIntent = Intent(this.activity, GoodsSelectListActivity::class.java)
                // The extras are written into billData.bundle and handed over through
                // BillUtils.pendingBundle. Only the member card number travels in the intent, and
                // the request code is 0.
                val bundle = billData.bundle
                bundle.putBoolean("single", view!!.id == com.fensatra.light.R.id.singleadd)
                bundle.putInt("outorin", 2)
                bundle.putInt("storeid", 0)
                bundle.putInt("pricerate",billData.priceRate)
                bundle.putInt("fmPov",mode)
                bundle.putParcelable("goodslist", ListParcelable(adapter.getItems()))
                BillUtils.pendingBundle = bundle
                goodsIntent.putExtra("memcardno", billData.memberCardNo)
                this.startActivityForResult(goodsIntent, 0)

            }

            else -> {
                super.onClick(view)
            }
        }
    }
    override fun bindItemView(
        holder: ItemHolder,
        adapter: BaseListAdapter<AbstractBillItemRule>,
        position: Int,
        item: AbstractBillItemRule
    ) {
        // The title is set before super binds the row. The value view is disabled afterwards, so
        // these rows cannot be edited here.
        holder.getTitleView().text = "零售价:"
        super.bindItemView(holder, adapter, position, item)
        holder.getValueView().isEnabled = false
    }

    override fun setPermissions(permission: Map<String, Boolean>) {
        super.setPermissions(permission)
        // A missing permission key counts as false, which hides the amount.
        this.setAmountVisible(permission["商品零售价"] == true)
    }

    override fun isValid(): Boolean {
        // Removes the moreinfo and exlayout views and pins relativeLayout to the bottom with no
        // behavior and no bottom margin. This happens on every call, before validation.
        requireView().findViewById<LinearLayout>(R.id.relativeLayout).removeView(requireView().findViewById<View?>(R.id.moreinfo))
        requireView().findViewById<LinearLayout>(R.id.relativeLayout).removeView(requireView().findViewById<LinearLayout>(R.id.exlayout))
        val params =
            requireView().findViewById<LinearLayout>(R.id.relativeLayout).layoutParams as CoordinatorLayout.LayoutParams
        params.behavior = null
        params.gravity = Gravity.BOTTOM
        params.bottomMargin = 0
        requireView().findViewById<LinearLayout>(R.id.relativeLayout).layoutParams = params

        requireView().findViewById<ImageView>(R.id.arrow).visibility = View.GONE
        val valid = super.isValid()
        // When the base check fails, billShownItems is replaced by a single money-formatted text
        // item.
        if (!valid) {
            this.billShownItems.clear()
            this.billShownItems.add(
                BillShownItem(
                    "金额",
                    "零售金额",
                    "金额",
                    ViewType.Text + ShowType.MONEY
                )
            )
        }
        return valid
    }

    override fun onDataLoaded(info: Map<String, BigDecimal>) {
        val totalView = requireView().findViewById<TextView>(R.id.total)
        val totalQuantity = info["number"]
        // The quantity uses BillUtils.priceScale decimal places, while the line count below is
        // formatted with 0.
        val formattedQuantity = CommonUtils.formatMoneyScale(
            totalQuantity,
            BillUtils.priceScale
        )
        totalView.text = String.format(
            "数量合计:%s",
            formattedQuantity
        )
        requireView().findViewById<TextView>(R.id.countNum).text = "条目数量:" + CommonUtils.formatMoney(info["goodscount"], 0, true)
    }


    override fun onDestroyView() {

        super.onDestroyView()
    }
}
