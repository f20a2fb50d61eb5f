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
 * Query form for the branch shipment ranking (机构发货排行榜); search opens ShipmentRankFragment
 * with the chosen filters, the statistic and date types and the date range.
 */
class ShipRankFilterFragment : BillReportSearchFragment() {
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.search -> {
                // A copy, so the dates and title stay out of this fragment's own arguments.
                with(Bundle(arguments!!)) {
                    putString("startdate", requireView().findViewById<TextView>(R.id.starttime).text.toString())
                    putString("enddate", requireView().findViewById<TextView>(R.id.endtime).text.toString())
                    putString("title", "机构发货排行榜")
                    (activity as BaseFragmentActivity).showFragment(ShipmentRankFragment().apply {
                        arguments = this@with
                    })
                }
            }
            else -> super.onClick(v)
        }
    }

    /**
     * The stored value is the spinner position; ShipmentRankFragment sends it plus one.
     */
    override fun bindSpinner(spinner: Spinner, showItem: BillShownItem) {
        val entries = when (showItem.key) {
            "targetType" -> R.array.statistics_types
            "dateType" -> R.array.bill_date_type
            else -> return super.bindSpinner(spinner, showItem)
        }
        spinner.adapter = ArrayAdapter(requireContext(), R.layout.spinneritem, R.id.textView, resources.getStringArray(entries))
        spinner.setSelection(delegateItem.readValue(Int::class.java, null, showItem.key) ?: 0)
    }

    override fun getShowItems(): List<BillShownItem> = listOf(
        BillShownItem("goodsid", "商品名称", "goodsname", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.GOODS),
        BillShownItem("staffid", "经手人", "staff", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF),
        BillShownItem("departid", "部门", "depart", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.DEPART),
        BillShownItem("targetType", "统计类型", "", ViewType.Spinner.toFlag()),
        BillShownItem("dateType", "日期类型", "", ViewType.Spinner.toFlag())
    )
}
