/*
 * Configures a search form for bill number, staff, stock and a reference-status spinner, then
 * opens BaseListFragment2 for the chosen dates. The search click copies the arguments, adds the
 * date range and the name-based entries, and shows the list. bindSpinner supplies options only for
 * billState and leaves any other key to the base class.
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

/**
 * Search form that opens BaseListFragment2, with its type and title taken from the name argument.
 */
class OrderListFragment3 : BillReportSearchFragment() {

    /**
     * Four fields: orderno is typed in, staffid and stockid open staff and stock pickers, and
     * billState is a Spinner with an empty third field.
     */
    override fun getShowItems(): List<BillShownItem> {
        return listOf(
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
                "stockid",
                "仓库",
                "stock",
                ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.STOCK)
            ),
            BillShownItem(
                "billState",
                "引用状态",
                "",
                ViewType.Spinner.toFlag()
            ),
        )
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.search -> {
                // arguments must be set, or this throws; the copy keeps the caller's entries,
                // including name, for BaseListFragment2.
                val bundle = Bundle(arguments!!)
                bundle.putString(
                    "startdate",
                    requireView().findViewById<TextView>(com.fensatra.light.R.id.starttime).text.toString()
                )
                bundle.putString(
                    "enddate",
                    requireView().findViewById<TextView>(com.fensatra.light.R.id.endtime).text.toString()
                )
                bundle.putString("ordertypename", arguments?.getString("name"))
                // If name is absent, ordertypename is null, and concatenating a nullable string in
                // Kotlin produces the text null followed by the suffix.
                bundle.putString(
                    "title",
                    arguments?.getString("name") + "列表"
                )
                val fragment = BaseListFragment2()
                fragment.arguments =bundle
                (activity as BaseFragmentActivity).showFragment(fragment)
            }
            else -> super.onClick(v)
        }
    }

    override fun bindSpinner(spinner: Spinner, showItem: BillShownItem) {
        // Only billState gets the inventory_status string array; any other spinner key falls
        // through to the base implementation.
        if (showItem.key == "billState") {
            spinner.adapter =
                ArrayAdapter<String>(
                    requireContext(),
                    R.layout.spinneritem,
                    R.id.textView,
                    resources.getStringArray(R.array.inventory_status)
                )
            // A missing stored value selects index 0, the first status entry.
            spinner.setSelection(
                delegateItem.readValue(Int::class.java, null, showItem.key) ?: 0
            )
        } else
            super.bindSpinner(spinner, showItem)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
