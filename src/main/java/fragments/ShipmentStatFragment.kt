/*
 * Search form for shipment statistics. Its search button copies the fragment's arguments, adds the
 * start and end dates read from the two date views and a fixed title, and opens a detail fragment
 * with that bundle. The form includes two spinner rows, and bindSpinner gives them their option
 * arrays by matching the row keys targetType and dateType. Those keys must stay the same in both
 * places; other spinners are handled by the base class.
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

class ShipmentStatFragment : BillReportSearchFragment() {
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.search -> {
                // Copying the arguments leaves this form's own bundle unchanged; arguments must be
                // set, or !! throws.
                with(Bundle(arguments!!)) {
                    putString(
                        "startdate",
                        requireView().findViewById<TextView>(com.fensatra.light.R.id.starttime).text.toString()
                    )
                    putString(
                        "enddate",
                        requireView().findViewById<TextView>(com.fensatra.light.R.id.endtime).text.toString()
                    )
                    putString("title", "机构发货明细统计")
                    (activity as BaseFragmentActivity).showFragment(
                        ShipmentDetailStatFragment().apply {
                            arguments = this@with
                        }
                    )
                }
            }
            else -> super.onClick(v)
        }
    }

    override fun bindSpinner(spinner: Spinner, showItem: BillShownItem) {
        when (showItem.key) {
            "targetType" -> {
                spinner.adapter = ArrayAdapter(
                    context!!, R.layout.spinneritem, R.id.textView,
                    resources.getStringArray(R.array.jg_audit_staus)
                )
                // Restores the position last saved under the row key, or the first option when
                // nothing was saved.
                spinner.setSelection(delegateItem.readValue(Int::class.java, null, showItem.key) ?: 0)
            }
            "dateType" -> {
                spinner.adapter = ArrayAdapter(
                    context!!, R.layout.spinneritem, R.id.textView,
                    resources.getStringArray(R.array.bill_date_type)
                )
                spinner.setSelection(delegateItem.readValue(Int::class.java, null, showItem.key) ?: 0)
            }
            else -> super.bindSpinner(spinner, showItem)
        }
    }

    /**
     * The last two rows are spinners whose keys bindSpinner matches; each other row combines a
     * text view type with a ClickType.
     */
    override fun getShowItems(): List<BillShownItem> = listOf(
            BillShownItem(
                "branchid",
                "往来机构",
                "branch",
                ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.ORGANIZED)
            ),
            BillShownItem("orderno", "单据编号", "orderno", ViewType.InputText.plus(ShowType.NORMAL_TEXT)),
            BillShownItem(
                "goodsid",
                "商品名称",
                "goodsname",
                ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.GOODS)
            ),
            BillShownItem(
                "staffid",
                "经手人",
                "staff",
                ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.STAFF)
            ),
            BillShownItem(
                "stockid", "仓库",
                "stock",
                ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.STOCK)
            ),
            BillShownItem(
                "trayId",
                "货位",
                "trayName",
                ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.TRAY)
            ),
            BillShownItem(
                "departid",
                "部门",
                "depart",
                ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.DEPART)
            ),
            BillShownItem("targetType", "统计类型", "", ViewType.Spinner.toFlag()),
            BillShownItem("dateType", "日期类型", "", ViewType.Spinner.toFlag())
        )
}
