/*
 * Configures a bill report search form with four fields and, on search, opens
 * ReceiptOrderStatisticFragment for the chosen date range. getShowItems supplies the field list
 * that BillReportSearchFragment renders, and onClick handles only the search button, passing every
 * other click to the base class.
 */
package fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType

class DemandListFragment : BillReportSearchFragment() {
    /**
     * Each item's flag is built by chaining plus: a ViewType, then a ShowType and, for picker
     * fields, a ClickType that selects which lookup a tap opens.
     */
    override fun getShowItems(): List<BillShownItem> {
        return listOf(
            BillShownItem(
                "branchid",
                "发货机构",
                "branch",
                ViewType.Text.plus(
                    ShowType.NORMAL_TEXT
                ).plus(ClickType.ORGANIZED)
            ),
            BillShownItem(
                "orderno",
                "单据编号",
                "orderno",
                ViewType.InputText.plus(ShowType.NORMAL_TEXT)
            ),
            BillShownItem(
                "staffid",
                "经手人",
                "staff",
                ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.STAFF)
            ),
            BillShownItem(
                "departid",
                "部门",
                "depart",
                ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.DEPART)
            ),
        )
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.search -> {
                // Copies the fragment's arguments into a new Bundle so the next screen gets them
                // without this fragment's own arguments being altered; this throws if arguments
                // were never set.
                val bundle = Bundle(arguments!!)
                bundle.putString("startdate", requireView().findViewById<TextView>(com.fensatra.light.R.id.starttime).text.toString())
                bundle.putString("enddate", requireView().findViewById<TextView>(com.fensatra.light.R.id.endtime).text.toString())
                bundle.putString("title","机构要货单列表")
                val fragment = ReceiptOrderStatisticFragment()
                fragment.arguments=bundle
                (activity as BaseFragmentActivity).showFragment(fragment)
            }
            else -> super.onClick(v)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
