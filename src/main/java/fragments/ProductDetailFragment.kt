/*
 * Lists product rows for a user-chosen number of days, paging through query 176 and showing each
 * row as labelled fields. showTotalCount reads the day range from the user preference dayOutTime,
 * defaulting to "5", and onDestroyView writes it back, so the last value carries over between
 * views. onEmptyHook asks for a new range, and a valid entry clears the list and reloads from page
 * 1.
 */
package fragments

import adapters.DataAdapter
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseApplication
import utils.BillUtils
import utils.CommonUtils
import utils.DialogUtils
import utils.PreferenceHelper

class ProductDetailFragment : BaseListFragment2() {

    /**
     * Kept as the raw text the user typed and sent as-is in the request.
     */
    private var dayRange = "5"

    override fun onDestroyView() {
        super.onDestroyView()
        // Saved here so the next showTotalCount reads the latest range.
        PreferenceHelper.putUserValue(requireContext(), "dayOutTime", dayRange)
    }

    override fun showTotalCount() {
        // Turns off the secondary action and the vane, shows the action view with a settings icon,
        // and hides the search bar.
        showSecAction = false
        showActionView = true
        showVane = false
        actionResId = R.drawable.ic_settings_white_48dp
        requireView().findViewById<LinearLayout>(com.fensatra.light.R.id.SearchLayout)
            .visibility = View.GONE
        // Read here, so any saved value replaces the field's "5" default before loading.
        dayRange = PreferenceHelper.getUserPreferences(context!!).getString("dayOutTime", "5")!!
        adapter.setKeyName("Unit_ID")
    }

    override fun loadData() {
        dataCapture.requestList(
            buildResponseListener({ dataList, columns ->
                adapter.setColumns(columns)
                // When items are added to the top, the head is replaced and pageNo stays the same;
                // otherwise the page is appended and pageNo advances.
                if (adapter.isAddToTop) {
                    adapter.replaceHead(dataList)
                } else {
                    adapter.addAll(dataList.toList())
                    pageNo++
                }
            }),
            listOf(176, 20, pageNo, dayRange, BaseApplication.getUserID())
        )
    }

    override fun createAdapter(): DataAdapter<Map<String, String>> {
        return object : DataAdapter<Map<String, String>>(context) {
            override fun bindHolder(holder: ViewHolder, position: Int) {
                getItem(position)?.let { item ->
                    val tvProductName = holder.findView<TextView>(R.id.product_name)
                    val tvUnit = holder.findView<TextView>(R.id.unit)
                    val tvSpec = holder.findView<TextView>(R.id.spec)
                    val tvType = holder.findView<TextView>(R.id.type)
                    val tvNumber = holder.findView<TextView>(R.id.number)
                    val tvPrice = holder.findView<TextView>(R.id.price)
                    val tvTotal = holder.findView<TextView>(R.id.total_money)
                    // Needs at least nine columns. Column 1 is shown bare, and the others show the
                    // column name and the row value joined by ':'.
                    tvProductName.text = item[columns[1]]
                    tvType.text = BillUtils.concatAll(columns[0], ':', item[columns[0]])
                    tvSpec.text = BillUtils.concatAll(columns[2], ':', item[columns[2]])
                    tvUnit.text = BillUtils.concatAll(columns[7], ':', item[columns[7]])
                    tvPrice.text = BillUtils.concatAll(columns[8], ':', item[columns[8]])
                    tvNumber.text = BillUtils.concatAll(columns[4], ':', item[columns[4]])
                    tvTotal.text = BillUtils.concatAll(columns[5], ':', item[columns[5]])
                }
            }

            override fun getLayoutId(): Int {
                return R.layout.product_detail
            }
        }
    }

    /**
     * Tapping a row does nothing.
     */
    override fun openItem(position: Int) {}

    override fun onEmptyHook() {
        DialogUtils.showTextInputDialogWithHint(
            context, "请录入天数", dayRange, InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED,
            true, DialogUtils.OnTextConfirm { input, isCancel ->
                if (!isCancel) {
                    // The input type allows a sign, so negative numbers can be typed. Only 1 to
                    // 365 is accepted: for example, 30 reloads, while 0 or 400 shows the toast.
                    val day = CommonUtils.toInt(input)
                    if (day in 1..365) {
                        // The raw input is stored, not the parsed number, so "030" is kept as
                        // typed.
                        dayRange = input
                        // Clearing the list and resetting pageNo before loadData makes the new
                        // range start from page 1.
                        adapter.clear()
                        pageNo = 1
                        loadData()
                    } else DialogUtils.showToast(context, "请录入大于0小于365的天数")
                }
            })
    }
}
