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

/**
 * Query form for branch demand confirmations to process (机构要货确认单处理); search opens
 * OrderConfirmFragment with the chosen filters and date range.
 */
class OrderConfirmFilterFragment : BillReportSearchFragment() {
    override fun getShowItems(): List<BillShownItem> = listOf(
        BillShownItem(
            "branchid", "要货机构", "branch",
            ViewType.Text + ShowType.NORMAL_TEXT + ClickType.ORGANIZED
        ),
        BillShownItem(
            "orderno", "单据编号", "orderno",
            ViewType.InputText + ShowType.NORMAL_TEXT
        ),
        BillShownItem(
            "staffid", "经手人", "staff",
            ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF
        ),
        BillShownItem(
            "departid", "部门", "depart",
            ViewType.Text + ShowType.NORMAL_TEXT + ClickType.DEPART
        )
    )

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.search -> {
                // A copy, so the dates and title stay out of this fragment's own arguments.
                val bundle = Bundle(arguments!!)
                bundle.putString("startdate", requireView().findViewById<TextView>(R.id.starttime).text.toString())
                bundle.putString("enddate", requireView().findViewById<TextView>(R.id.endtime).text.toString())
                bundle.putString("title", "机构要货确认单处理")
                (activity as BaseFragmentActivity).showFragment(OrderConfirmFragment().apply { arguments = bundle })
            }
            else -> super.onClick(view)
        }
    }
}
