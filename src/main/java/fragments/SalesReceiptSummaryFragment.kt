/*
 * A search form for the sales receipt summary, filtered by staff member, trading partner and
 * warehouse through picker fields. Pressing search copies the fragment arguments, adds the date
 * range, the list title and an order-type name, and shows the result in PrinterSettingsFragment.
 * Other clicks go to the parent.
 */
package fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType

class SalesReceiptSummaryFragment : BillReportSearchFragment() {
    /**
     * All three fields are read-only text that open pickers according to their click type.
     */
    override fun getShowItems(): List<BillShownItem> = listOf(
            BillShownItem(
                "staffid", "职员", "staff",
                ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF
            ),
            BillShownItem(
                "partnerid", "往来单位", "partner",
                ViewType.Text + ShowType.NORMAL_TEXT + ClickType.PARTNER
            ),
            BillShownItem(
                "stockid", "仓库", "stock",
                ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STOCK
            )
        )

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.search) {
            // Throws if the fragment was created without arguments.
            val bundle = Bundle(arguments!!)
            val starttime: TextView = requireView().findViewById(com.fensatra.light.R.id.starttime)
            bundle.putString("startdate", starttime.text.toString())
            val endtime: TextView = requireView().findViewById(com.fensatra.light.R.id.endtime)
            bundle.putString("enddate", endtime.text.toString())
            // Copies the name argument into ordertypename, or an empty string when none is set.
            bundle.putString("ordertypename", bundle.getString("name", ""))
            bundle.putString("title", "销售收款汇总列表")
            val fragment: Fragment = PrinterSettingsFragment()
            fragment.arguments = bundle
            (activity as BaseFragmentActivity).showFragment(fragment)
        } else {
            super.onClick(view)
        }
    }
}
