/*
 * Builds the filter screen for the branch terminal sales summary. It declares three filter rows:
 * branch, goods name and a query-type spinner. The spinner is filled from a string array. Pressing
 * search opens a GoodsSalesFragment that carries this screen's arguments, the typed start and end
 * dates and a fixed title. Every other click is left to the base class.
 */
package fragments

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.bill.BundleEntity
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType

/**
 * 机构终端销售汇总表筛选
 */
class SalesSummaryFilterFragment : BillReportSearchFragment() {

    /**
     * Each call builds a fresh list. The flags of each item are combined by
     * addition.
     */
    override fun getShowItems(): List<BillShownItem> = mutableListOf(
            BillShownItem("branchid", "机构", "branch", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.ORGANIZED),
            BillShownItem("goodsid", "商品名称", "goodsname", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.GOODS),
            BillShownItem("queryType", "查询类型", "", ViewType.Spinner.toFlag())
        )

    override fun onClick(v: View?) {
        val itemInt = v?.id ?: null
        when (itemInt) {
            R.id.search -> {
                // The copy lets the extra keys be added without changing this fragment's own
                // arguments; it throws if the fragment has no arguments.
                val arguments = Bundle(arguments!!)
                requireView().findViewById<TextView>(com.fensatra.light.R.id.starttime) .also {
                    arguments.putString("startdate", it.text.toString())
                }
                requireView().findViewById<TextView>(com.fensatra.light.R.id.endtime) .also {
                    arguments.putString("enddate", it.text.toString())
                }
                arguments.putString("title", "机构终端销售汇总表")
                val salesFragment: Fragment = GoodsSalesFragment()
                salesFragment.setArguments(arguments)
                (activity as BaseFragmentActivity).showFragment(salesFragment)
            }

            else -> {
                super.onClick(v)
            }
        }
    }


    override fun bindSpinner(spinner: Spinner, showItem: BillShownItem) {
        val adapter: ArrayAdapter<String?> = ArrayAdapter(requireContext(), R.layout.spinneritem,
            R.id.textView, this.resources.getStringArray(R.array.query_type))
        spinner.adapter = adapter
        // Reads the stored query type as an Int under the item's key; when nothing is stored the
        // spinner falls back to index 0, the first entry of the array.
        val value = (delegateItem as BundleEntity).readValue(Int::class.java, null, showItem.key)
        spinner.setSelection(value?:0)
    }
}
