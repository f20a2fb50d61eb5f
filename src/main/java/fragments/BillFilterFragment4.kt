/*
 * Configures a report filter screen on top of BillReportSearchFragment: it declares seven filter
 * rows, fills the two spinner rows from string-array resources, and opens a multi-choice dialog
 * for the bill-type row. Chosen values are stored through delegateItem under each row's key and
 * showKey. Pressing search copies the fragment arguments, adds the typed dates and a fixed title,
 * and hands the bundle to BasicStatisticFragment5 through the hosting activity. Other clicks and
 * rows fall back to the parent class.
 */
package fragments

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.goods.BuildConfig
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType
import utils.BillUtils
import utils.DialogUtils

class BillFilterFragment4 : BillReportSearchFragment() {
    override fun onClick(v: View?) {
        when (v?.id ?: 0) {
            R.id.search -> {
                // Works on a copy so the fragment's own arguments stay unchanged; arguments!!
                // throws if the fragment was created without arguments.
                val newBundle = Bundle(arguments!!)
                val startTime = requireView().findViewById<TextView>(com.fensatra.light.R.id.starttime)
                newBundle.putString("startdate", startTime.text.toString())
                val endTime = requireView().findViewById<TextView>(com.fensatra.light.R.id.endtime)
                newBundle.putString("enddate", endTime.text.toString())
                // ordertypename mirrors the incoming name value, or is an empty string when the
                // bundle has none.
                newBundle.putString("ordertypename", newBundle.getString("name", ""))
                newBundle.putString("title", "业务员销售排行榜")
                val statistic = BasicStatisticFragment5()
                // The next screen receives everything from the filter bundle plus the dates and
                // title added above; the host activity must be a BaseFragmentActivity or the cast
                // throws.
                statistic.arguments = newBundle
                (activity as BaseFragmentActivity).showFragment(statistic)
            }
            else -> super.onClick(v)
        }
    }

    /**
     * Only the dateType and targetType rows are handled here; each spinner gets an adapter over a
     * string-array resource and then its saved position.
     */
    override fun bindSpinner(spinner: Spinner, showItem: BillShownItem) {
        when (showItem.key) {
            "dateType" -> {
                val dateAdapter = ArrayAdapter(
                    requireContext(),
                    R.layout.spinneritem,
                    R.id.textView,
                    resources.getStringArray(R.array.goods_date)
                )
                spinner.adapter = dateAdapter
                // Restores the last stored index for this row; with nothing stored the spinner
                // starts at position 0.
                val defaultDate =
                    delegateItem.readValue(Int::class.java, null, showItem.key)
                spinner.setSelection(defaultDate ?: 0)
            }
            "targetType" -> {
                val dateAdapter = ArrayAdapter(
                    requireContext(),
                    R.layout.spinneritem,
                    R.id.textView,
                    resources.getStringArray(R.array.goods_sale_status)
                )
                spinner.adapter = dateAdapter
                // Same restore rule as the date spinner, applied to the targetType key.
                val defaultDate =
                    delegateItem.readValue(Int::class.java, null, showItem.key)
                spinner.setSelection(defaultDate ?: 0)
            }
            else -> TODO()
        }
    }

    /**
     * Row order here is the order shown. Text rows pair an id key with a showKey holding the
     * visible name, and their ClickType routes taps to a picker; spinner rows have an empty
     * showKey because their value is the selected index.
     */
    override fun getShowItems(): List<BillShownItem> {
        return listOf<BillShownItem>(
            BillShownItem(
                key = "goodsid",
                title = "商品名称",
                showKey = "goodsname",
                typeFlag = ViewType.Text + ShowType.NORMAL_TEXT + ClickType.GOODS
            ),
            BillShownItem(
                key = "staffid",
                title = "经手人",
                showKey = "staff",
                typeFlag = ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF
            ),
            BillShownItem(
                key = "partnerid",
                title = "往来单位",
                showKey = "partner",
                typeFlag = ViewType.Text + ShowType.NORMAL_TEXT + ClickType.PARTNER
            ),
            BillShownItem(
                key = "stockid",
                title = "仓库",
                showKey = "stock",
                typeFlag = ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STOCK
            ),
            BillShownItem(
                key = "filterBills",
                title = "单据类型",
                showKey = "filterBillsNames",
                typeFlag = ViewType.Text + ShowType.NORMAL_TEXT + ClickType.CUSTOM
            ),
            BillShownItem(
                key = "targetType",
                title = "统计类型",
                showKey = "",
                typeFlag = ViewType.Spinner.toFlag()
            ),
            BillShownItem(
                key = "dateType",
                title = "日期类型",
                showKey = "",
                typeFlag = ViewType.Spinner.toFlag()
            ),
        )
    }

    /**
     * Only filterBills gets its own dialog; every other row uses the parent's click handling.
     */
    override fun handleClick(view: View, showItem: BillShownItem) {
        when (showItem.key) {
            "filterBills" -> {
                // Pro builds offer seven bill types and others three; the same array maps checked
                // indexes back to names.
                val array = if (BuildConfig.isPro) {
                    arrayOf("销售单", "销售退货单", "销售发票", "委托结算单", "机构发货单", "机构发货退货单","零售单")
                } else {
                    arrayOf("销售单", "销售退货单", "零售单")
                }
                DialogUtils.showMultiChoiceDialog(
                    context,
                    array,
                    object : DialogUtils.OnMultiChoiceConfirm {
                        override fun onChoicesConfirmed(
                            selectedItems: BooleanArray,
                            isCancelled: Boolean
                        ) {
                            if (!isCancelled) {
                                // first collects the chosen names and second the matching codes
                                // from BillUtils.getBillTypeMap(), both comma separated and in the
                                // same order.
                                val tupe = Pair(StringBuffer(), StringBuffer())
                                selectedItems.forEachIndexed { index, b ->
                                    if (b) {
                                        val name = array[index]
                                        tupe.first.append(name).append(',')
                                        // A name absent from the map is appended as the text null,
                                        // since StringBuffer writes a null string that way.
                                        tupe.second.append(BillUtils.getBillTypeMap()[name])
                                            .append(',')
                                    }
                                }
                                // With nothing checked both buffers stay empty and the stored
                                // selection is kept. Otherwise the trailing comma is cut, so
                                // checking indexes 0 and 2 gives two names and two codes, each
                                // pair joined by a single comma.
                                if (tupe.first.isNotEmpty()) {
                                    tupe.first.deleteCharAt(tupe.first.lastIndex)
                                    tupe.second.deleteCharAt(tupe.second.lastIndex)
                                    // The key receives the codes and the showKey receives the
                                    // names displayed in the row.
                                    delegateItem.writeValue(
                                        null,
                                        showItem.key,
                                        tupe.second.toString()
                                    )
                                    delegateItem.writeValue(
                                        null,
                                        showItem.showKey,
                                        tupe.first.toString()
                                    )
                                }
                            }
                        }
                    },
                    true
                )
            }
            else -> super.handleClick(view, showItem)
        }
    }
}
