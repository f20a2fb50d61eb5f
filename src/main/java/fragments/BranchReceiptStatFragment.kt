/*
 * Filter screen for branch receipt statistics. It passes its arguments, the typed dates, a title
 * and a bill type list to BasicStatisticFragment4. Unlike the ledger filter, it does not require a
 * branch. The order type filter is a spinner filled from a string array, and its stored value
 * becomes the billTypes string on search.
 */
package fragments

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType

class BranchReceiptStatFragment : BillReportSearchFragment() {
  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.search -> {
        val fragment = BasicStatisticFragment4()

        val bundle = Bundle(arguments!!)

        requireView().findViewById<TextView>(com.fensatra.light.R.id.starttime).text.toString().let {
          bundle.putString("startdate", it)
        }
        requireView().findViewById<TextView>(com.fensatra.light.R.id.endtime).text.toString().let {
          bundle.putString("enddate", it)
        }
        bundle.putString("title", "机构收货明细统计")
        // Maps the stored order type to bill type codes: 2 gives "153", 1 gives "151", and any
        // other value, such as 0, sends both as "151,153".
        val value = delegateItem.getInt("ordertypeid")
        when (value) {
          2 -> bundle.putString("billTypes", "153")
          1 -> bundle.putString("billTypes", "151")
          else -> bundle.putString("billTypes", "151,153")
        }

        fragment.arguments = bundle
        (activity as BaseFragmentActivity).showFragment(fragment)
      }
      else -> super.onClick(v)
    }
  }

  override fun bindSpinner(spinner: Spinner, showItem: BillShownItem) {
    spinner.adapter = ArrayAdapter(requireContext(), R.layout.spinneritem, R.id.textView, resources.getStringArray(R.array.branch_recv_type))
    // Restores the stored value as the selected index; when nothing is stored, the first entry is
    // selected.
    val selection: Int? = delegateItem.readValue(Int::class.java, null, showItem.key)
    spinner.setSelection(selection ?: 0)
  }

  /**
   * Adds warehouse, location and the order type spinner to the ledger filter's fields; the spinner
   * row has an empty name key.
   */
  override fun getShowItems(): List<BillShownItem> {
    return listOf(
            BillShownItem("branchid", "往来机构", "branch", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.ORGANIZED),
            BillShownItem("orderno", "单据编号", "orderno", ViewType.InputText + ShowType.NORMAL_TEXT),
            BillShownItem("goodsid", "商品名称", "goodsname", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.GOODS),
            BillShownItem("staffid", "经手人", "staff", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF),
            BillShownItem("stockid", "仓库", "stock", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STOCK),
            BillShownItem("trayId", "货位", "trayName", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.TRAY),
            BillShownItem("departid", "部门", "depart", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.DEPART),
            BillShownItem("ordertypeid", "单据类型", "", ViewType.Spinner.toFlag())
    )
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
