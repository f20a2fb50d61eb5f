/*
 * Goods page that the BillView2 factory pairs with BillPresenter4 for order type 4. It gates the
 * row menu's batch item through the row rule, shows the points layout while validating, and lets a
 * permission flag make it editable.
 */
package app.bill

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.fensatra.light.R

internal class BillMenuFragment : BaseBillFragment2<BillSettingsView>(), BillMasterView {

    override fun createItemMenu(v: View, holder: RecyclerView.ViewHolder): PopupMenu {
        val menu = super.createItemMenu(v, holder)
        val checkStockItem = menu.menu.findItem(R.id.action_batch)
        var visible = false
        // The row rule at the holder's adapter position, or null when the adapter has no item
        // there.
        val keys = (adapter.getItem(holder.adapterPosition) as AbstractBillItemRule?)
        if (keys != null) {
            val hasProperty = permissions["销售立账方式"]
            // The rule decides with fixed arguments 1 and 0, the permission flag and the bill's
            // stateCode.
            if (keys.isSelectable(1, 0,
                            hasProperty as Boolean, billData.stateCode)) {
                visible = true
            }
        }
        // Set on every call, so the item stays hidden when there is no row or the rule refuses.
        checkStockItem.isVisible = visible
        return menu

    }

    override fun isValid(): Boolean {
        // The layout is shown before the base check and stays visible whatever that check returns.
        requireView().findViewById<LinearLayout>(com.fensatra.light.R.id.pointslayout).visibility = View.VISIBLE
        return super.isValid()
    }

    override fun isEditable(): Boolean {
        // A true permission flag short-circuits, so the base check runs only when the flag is
        // false.
        return permissions["销售立账方式"] as Boolean || super.isEditable()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
