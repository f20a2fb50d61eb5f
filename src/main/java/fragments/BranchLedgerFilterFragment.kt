/*
 * Filter screen for branch reconciliation. On search it requires a chosen branch, then copies its
 * arguments, adds the typed start and end dates and a fixed title, and shows a new
 * StatisticDetailFragment with them. Other clicks go to the parent search fragment, and
 * getShowItems lists the filter fields.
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
import utils.DialogUtils

class BranchLedgerFilterFragment : BillReportSearchFragment() {
  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.search -> {
        // A branchid of 0, the default when none is set, stops the search with a toast.
        if (delegateItem.getInt("branchid", 0) == 0) {
          DialogUtils.showToast(activity, "机构名称不能为空!")
          return
        }

        val fragment = StatisticDetailFragment()

        // The copy keeps the caller's arguments and adds the dates; it throws if the fragment has
        // no arguments.
        val bundle = Bundle(arguments!!)

        requireView().findViewById<TextView>(com.fensatra.light.R.id.starttime).text.toString().let {
          bundle.putString("startdate", it)
        }
        requireView().findViewById<TextView>(com.fensatra.light.R.id.endtime).text.toString().let {
          bundle.putString("enddate", it)
        }
        bundle.putString("title", "机构往来对账")

        fragment.arguments = bundle
        (activity as BaseFragmentActivity).showFragment(fragment)
      }
      else -> super.onClick(v)
    }
  }

  /**
   * Each item combines view, display and click flags; the branch row opens the ORGANIZED picker.
   */
  override fun getShowItems(): List<BillShownItem> {
    return listOf(
            BillShownItem("branchid", "往来机构", "branch", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.ORGANIZED),
            BillShownItem("orderno", "单据编号", "orderno", ViewType.InputText + ShowType.NORMAL_TEXT),
            BillShownItem("goodsid", "商品名称", "goodsname", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.GOODS),
            BillShownItem("staffid", "经手人", "staff", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF),
            BillShownItem("departid", "部门", "depart", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.DEPART)
    )
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
