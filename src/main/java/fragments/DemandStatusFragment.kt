/*
 * Configures a bill report search form for branch, goods, staff, department and a date-type
 * selector, and opens ProductStatisticFragment on search. The base class renders the fields from
 * getShowItems and uses bindSpinner for the Spinner item. onClick forwards the copied arguments,
 * the dates and a fixed title to the next screen.
 */
package fragments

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
import android.os.Bundle

class DemandStatusFragment:BillReportSearchFragment() {
    /**
     * The dateType item has an empty third field and carries only the Spinner flag, with no
     * ShowType or ClickType, unlike the other four items.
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
                "goodsid",
                "商品名称",
                "goodsname",
                ViewType.Text.plus(
                    ShowType.NORMAL_TEXT
                ).plus(ClickType.GOODS)
            ),
            BillShownItem(
                "staffid",
                "经手人",
                "staff",
                ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.STAFF)
            ),
            BillShownItem(
                "departid",
                "所属部门",
                "depart",
                ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.DEPART)
            ),
            BillShownItem(
                "dateType",
                "日期类型",
                "",
                ViewType.Spinner.toFlag()
            ),
            )
    }

    /**
     * Binds every spinner on this form to the same two-option list without checking showItem.key;
     * dateType is the only Spinner item here.
     */
    override fun bindSpinner(spinner: Spinner, showItem: BillShownItem) {
        spinner.adapter =
            ArrayAdapter<String>(
                requireContext(),
                R.layout.spinneritem,
                R.id.textView,
                arrayOf("单据日期","到货日期"))
        // Restores the stored index for this key and falls back to 0, the first option, when
        // readValue returns null.
        spinner.setSelection(delegateItem.readValue(Int::class.java,null,showItem.key)?:0)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.search -> {
                // Starts from a copy of the arguments, so whatever the caller passed reaches
                // ProductStatisticFragment together with the start and end dates read from the
                // starttime and endtime views.
                val bundle = Bundle(arguments!!)
                bundle.putString("startdate", requireView().findViewById<TextView>(com.fensatra.light.R.id.starttime).text.toString())
                bundle.putString("enddate", requireView().findViewById<TextView>(com.fensatra.light.R.id.endtime).text.toString())
                bundle.putString("title","机构要货执行情况")
                val fragment = ProductStatisticFragment()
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
