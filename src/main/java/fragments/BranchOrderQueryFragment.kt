/*
 * A search form for branch order confirmations with four filters: requesting branch, bill number,
 * staff member and department. Picking a branch opens BranchGroupChoice for a result, and the
 * other pickers use the parent's handling. The search button copies the fragment arguments, adds
 * the chosen dates and a title, and opens BillStatisticFragment.
 */
package fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import com.fensatra.t1fxzyb.activity.BranchGroupChoice
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType

class BranchOrderQueryFragment : BillReportSearchFragment() {
    /**
     * Each item gives a key, a label, a third field and the combined view, display and click
     * flags; only orderno is typed in, and the others open pickers by click type.
     */
    override fun getShowItems(): List<BillShownItem> =
        listOf(
            BillShownItem(
                "branchid", "要货机构", "branch",
                ViewType.Text + ShowType.NORMAL_TEXT + ClickType.ORGANIZED
            ),
            BillShownItem(
                "orderno", "单据编号", "orderno",
                ViewType.InputText + ShowType.NORMAL_TEXT
            ),
            BillShownItem(
                "staffid", "分管业务员", "staff",
                ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF
            ),
            BillShownItem(
                "departid", "分管部门", "depart",
                ViewType.Text + ShowType.NORMAL_TEXT + ClickType.DEPART
            )
        )

    override fun handleClick(view: View, showItem: BillShownItem) {
        val pending = showItem
        // The item is recorded on the parent before branching, so the parent holds it on either
        // path.
        super.pendingItem = pending
        when (pending.key) {
            "branchid" -> {
                val intent = Intent(context, BranchGroupChoice::class.java)
                // The call codes and the title go to the chooser, and its result comes back with
                // request code 0.
                intent.putExtra("callno", 0x8e)
                intent.putExtra("queryBranch",0x38e)
                intent.putExtra("title", "机构选择列表")
                startActivityForResult(intent, 0)
            }
            else -> super.handleClick(view, showItem)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.search -> {
                // Copying the arguments lets the new fragment keep the existing filters; it throws
                // if this fragment has no arguments.
                val bundle = Bundle(arguments!!)
                val starttime: TextView = requireView().findViewById(com.fensatra.light.R.id.starttime)
                bundle.putString("startdate", starttime.text.toString())
                val endtime: TextView = requireView().findViewById(com.fensatra.light.R.id.endtime)
                bundle.putString("enddate", endtime.text.toString())
                bundle.putString("title","机构要货确认单查询")
                // The dates are taken as the text currently shown in the two fields.
                val fragment: Fragment = BillStatisticFragment()
                fragment.arguments = bundle
                (activity as BaseFragmentActivity).showFragment(fragment)
            }else -> {
                super.onClick(view)
            }
        }
    }
}
