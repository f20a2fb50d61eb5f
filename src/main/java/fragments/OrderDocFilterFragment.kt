package fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.FlpddSearchList
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType

/**
 * Query form for split-weight inspection bills (分量验货单); search opens the FlpddSearchList
 * screen with the bill number, the staff and the date range.
 */
class OrderDocFilterFragment : BillReportSearchFragment() {
    override fun getShowItems(): List<BillShownItem> = listOf(
        BillShownItem("orderno", "单据编号", "orderno", ViewType.InputText + ShowType.NORMAL_TEXT),
        BillShownItem("staffid", "经手人", "staff", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF)
    )

    override fun onClick(v: View?) {
        if (v?.id == R.id.search) {
            // A copy, so the dates stay out of this fragment's own arguments.
            val bundle = Bundle(arguments!!)
            bundle.putString("startdate", requireView().findViewById<TextView>(R.id.starttime).text.toString())
            bundle.putString("enddate", requireView().findViewById<TextView>(R.id.endtime).text.toString())
            startActivity(Intent(context, FlpddSearchList::class.java).putExtras(bundle))
        } else {
            super.onClick(v)
        }
    }
}
