/*
 * Builds a search form for bill statistics on top of BillReportSearchFragment: it supplies the
 * rows (goods, staff, stock, bill types and two spinners), binds the spinners and handles the
 * bill-type picker itself. Every other row click goes to the base class. Chosen values are read
 * from and saved to delegateItem under each row's key (the stored value) and showKey (the shown
 * text). Pressing search copies the fragment arguments, adds the two dates, an order type name and
 * a title, and opens BasicStatisticFragment with that bundle.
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

class BillFilterFragment : BillReportSearchFragment() {
    override fun onClick(view: View?) {
        if (view?.id ?: 0 == R.id.search) {
            // Arguments are required here and a missing bundle throws; the copy keeps this
            // fragment's own arguments unchanged.
            val params = arguments ?: throw NullPointerException()
            val bundle = Bundle(params)
            val startDateStr = requireView().findViewById<TextView>(com.fensatra.light.R.id.starttime).text.toString()
            bundle.putString("startdate", startDateStr)
            val endDateStr = requireView().findViewById<TextView>(com.fensatra.light.R.id.endtime).text.toString()
            bundle.putString("enddate", endDateStr)
            // The order type name comes from the "name" argument and is an empty string when that
            // key is absent.
            bundle.putString("ordertypename", bundle.getString("name", ""))
            bundle.putString("title", "往来单位排行榜")
            (activity as BaseFragmentActivity).showFragment(
                BasicStatisticFragment().apply {
                    arguments = bundle
                }
            )
        } else super.onClick(view)
    }

    override fun bindSpinner(spinner: Spinner, showItem: BillShownItem) {
        when (showItem.key) {
            KEY_TARGET -> {
                spinner.adapter = ArrayAdapter(
                    requireContext(),
                    R.layout.spinneritem,
                    R.id.textView,
                    resources.getStringArray(R.array.statistics_types)
                )
                // Restores the saved position for this row's key, falling back to 0 (the first
                // array entry) when nothing was saved.
                spinner.setSelection(delegateItem.readValue(Int::class.java, null, showItem.key) ?: 0)
            }
            KEY_DATE_TYPE -> {
                spinner.adapter = ArrayAdapter(
                    requireContext(),
                    R.layout.spinneritem,
                    R.id.textView,
                    resources.getStringArray(R.array.bill_date_type))
                spinner.setSelection(delegateItem.readValue(Int::class.java, null, showItem.key) ?: 0)
            }
            else -> throw NotImplementedError(showItem.showKey)
        }
    }

    /**
     * Each item gives the value key, the label, the key for the shown text, and view/show/click
     * flags joined with +; spinner rows have no shown-text key.
     */
    override fun getShowItems(): List<BillShownItem> =
        listOf(
            BillShownItem("goodsid", "商品名称", "goodsname", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.GOODS),
            BillShownItem("staffid", "经手人", "staff", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF),
            BillShownItem("stockid", "仓库", "stock", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STOCK),
            BillShownItem("filterBills", "单据类型", "filterBillsNames", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.CUSTOM),
            BillShownItem(KEY_TARGET, "统计类型", "", ViewType.Spinner.toFlag()),
            BillShownItem(KEY_DATE_TYPE, "日期类型", "", ViewType.Spinner.toFlag())
        )

    override fun handleClick(v: View, showItem: BillShownItem) {
        // Set for every clicked row, including those passed on to super.
        pendingItem = showItem
        if (showItem.key == "filterBills") {
            // The build flag decides whether five or three bill types are offered.
            val mSelectedItems = if (BuildConfig.isPro)
                arrayOf("销售单", "销售退货单", "销售发票", "委托结算单", "零售单")
            else
                arrayOf("销售单", "销售退货单", "零售单")
            DialogUtils.showMultiChoiceDialog(context, mSelectedItems, object : DialogUtils.OnMultiChoiceConfirm {
                override fun onChoicesConfirmed(selectedItems: BooleanArray, cancelled: Boolean) {
                    // Cancelling keeps whatever was saved before.
                    if (cancelled) return
                    // Builds two parallel comma lists, the chosen names and their codes from
                    // BillUtils.getBillTypeMap(); for example, ticking 销售单 and 零售单 gives "销售单,零售单"
                    // plus their two codes.
                    var typeText_1 = StringBuilder()
                    var typeText_2 = StringBuilder()
                    for ((index, s) in selectedItems.withIndex())
                        if (s) {
                            typeText_1.append(mSelectedItems[index]).append(',')
                            typeText_2.append(BillUtils.getBillTypeMap()[mSelectedItems[index]]).append(',')
                        }
                    // Drops the trailing comma from both lists; when nothing is ticked, nothing is
                    // saved and the earlier choice stays.
                    if (typeText_1.isNotEmpty()) {
                        typeText_1.deleteCharAt(typeText_1.lastIndex)
                        typeText_2.deleteCharAt(typeText_2.lastIndex)
                        delegateItem.saveValue(null, showItem.key, typeText_2.toString())
                        delegateItem.saveValue(null, showItem.showKey, typeText_1.toString())
                    }
                }

            }, true )
        } else
            super.handleClick(v, showItem)
    }
}


/**
 * These keys name the spinner rows and are also the storage keys in delegateItem.
 */
private const val KEY_TARGET = "targetType"
private const val KEY_DATE_TYPE = "dateType"
