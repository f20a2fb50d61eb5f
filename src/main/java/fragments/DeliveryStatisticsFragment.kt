/*
 * Shows a paged table of documents checked against a day count and lets the user change that count
 * and which columns appear. loadData requests one page at a time, adds its rows to the adapter and
 * folds the response's last row into the running summary. updateTotalLabel, setAdapterTitles and
 * bindRowDetails all walk selectedColumns in title order, so header, footer and row cells stay
 * aligned. The first two visible columns live in the row's title column and the rest in
 * cellLayout, which is why an offset of 2 recurs.
 */
package fragments

import adapters.DataAdapter
import adapters.TableAdapter
import android.os.Bundle
import android.text.InputType
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import com.fensatra.t1fxzyb.activity.BaseApplication
import java.math.BigDecimal
import utils.BillUtils
import utils.CommonUtils
import utils.DialogUtils
import utils.PreferenceHelper

class DeliveryStatisticsFragment : BaseFragment3() {

    private var deliveryDays = "5"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titles = arrayOf(
            "单据日期",
            "单据类型",
            "单据编号",
            "单据状态",
            "往来单位",
            "出库仓库",
            "经手人",
            "订单数量",
            "订单金额",
            "交货日期",
            "执行情况",
            "超期天数",
            "部门",
            "制单人",
            "审核人",
            "单据摘要",
            "地区",
            "备注"
        )
        // Only the first twelve columns (indexes 0 to 11) start visible; the rest must be switched
        // on from the column dialog.
        selectedColumns = BooleanArray(titles.size) { it <= 11 }
        // Restores the last day count the user entered, falling back to "5"; onDestroyView writes
        // it back under the same key.
        deliveryDays = PreferenceHelper.getUserPreferences(requireContext())
            .getString("DeliveryDate", "5")!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
        PreferenceHelper.putUserValue(requireContext(), "DeliveryDate", deliveryDays)
    }

    override fun showTotalCount() {
        super.showTotalCount()
        // Setting this also tells a BaseActivity host that its title is no longer clickable,
        // through the observer in ToolbarFragment.
        showVane = false
    }

    override fun loadData() {
        dataCapture.requestList(
            buildResponseListener(
                { data, columns ->
                    adapter.setColumns(columns)
                    // The response's last row holds totals rather than a document, so it is taken
                    // out before the rows reach the adapter and its values are parsed into
                    // summary.
                    data.removeAt(data.lastIndex).apply {
                        for ((key,value) in entries) {
                            summary[key] = CommonUtils.toBigDecimal(value)
                        }
                    }
                    adapter.addAll(data)
                    // Advancing after each page makes the next call fetch the following page;
                    // onEmptyHook resets it to 1.
                    pageNo++
                    updateTotalLabel(summary)
                }
            ), listOf(
                184,
                20,
                pageNo,
                deliveryDays,
                0, "",
                BaseApplication.getUserID(),
                0
            )
        )
    }

    override fun updateTotalLabel(map: Map<String, BigDecimal>) {
        // The first two visible columns sit in the fixed title column, so the footer only covers
        // the visible columns after them.
        val offset = 2
        val total = selectedColumns.count { it }
        val footerMap = SparseArray<String?>(total - offset)
        var position = 0
        selectedColumns.forEachIndexed { index, visible ->
            if (visible) {
                if (position >= offset)
                    // Footer slots are counted among visible columns only: with the default twelve
                    // visible, index 7 is at position 7 and lands in slot 5.
                    footerMap.put(position - offset, when (index) {
                        7 -> CommonUtils.formatMoneyScale(map[titles[index]],
                            BillUtils.priceScale)
                        8 -> {
                            // Without permission to view amounts, the amount total is masked
                            // instead of formatted.
                            if (isCanViewAmount())
                                CommonUtils.formatMoneyDefault(map[titles[index]])
                            else "***"
                        }
                        else -> ""
                    })
                position++
            }
        }
        (adapter as TableAdapter).updateFooter(footerMap, total - offset)
    }

    override fun onEmptyHook() {
        DialogUtils.showTextInputDialogWithHint(
            context,
            "请录入天数",
            deliveryDays,
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED,
            true,
            DialogUtils.OnTextConfirm { input, cancelled ->
                if (!cancelled) {
                    val number = CommonUtils.toInt(input)
                    // Only 1 to 365 inclusive is accepted, and the raw input text is what gets
                    // stored and sent. A valid value clears the rows and reloads from page 1.
                    if (number in 1..365) {
                        deliveryDays = input
                        adapter.clear()
                        pageNo = 1
                        loadData()
                    } else {
                        DialogUtils.showToast(context, "请录入大于0小于365的天数")
                    }
                }
            }
        )
    }

    override fun onExtraHook() {
        // A copy is passed so that cancelling the dialog leaves the current selection untouched.
        DialogUtils.showMultiChoiceDialogMin(context,
            titles, selectedColumns.copyOf(),
            DialogUtils.OnMultiChoiceConfirm { choices, cancelled ->
                if (!cancelled) {
                    choices.forEachIndexed { index, flag ->
                        selectedColumns[index] = flag
                    }
                    // The header, footer and rows are refreshed together so that all three match
                    // the new selection.
                    setAdapterTitles(adapter as TableAdapter)
                    updateTotalLabel(summary)
                    adapter.notifyDataSetChanged()
                }
            },
            false,
            2
        )
    }

    override fun setAdapterTitles(adapter: TableAdapter) {
        val headers = titles.filterIndexed { index, _ ->
            selectedColumns[index]
        }.toTypedArray()
        adapter.updateHeader(headers)
    }

    override fun <T : DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(viewHolder: T, position: Int, isFold: Boolean) {
        val holder = viewHolder as TableAdapter.RowHolder
        val item = adapter.getItem(position) ?: return
        val likeText = holder.cellLayout.getChildAt(0) as TextView
        val tvWidth = (adapter as TableAdapter).screenWidth.div(5)
        var index = 0
        selectedColumns.forEachIndexed { i, flag ->
            if (flag) {
                // Visible columns 0 and 1 fill the title column, and later ones go into cellLayout
                // at index minus 2. Missing cells are created with the first cell as a template.
                val textView =
                    if (index < 2) holder.titleColumn.getChildAt(index)
                    else holder.cellLayout.getChildAt(index - 2)
                val col = (textView as? TextView) ?: adapter.addLimitTextView(holder.cellLayout,
                    likeText)
                index++
                col.visibility = View.VISIBLE
                when (i) {
                    8 -> {
                        // When isFold is false the amount shows as "***".
                        col.text = if (isFold) {
                            CommonUtils.formatMoneyDefault(item[titles[i]])
                        } else "***"
                    }
                    7 -> {
                        col.text = CommonUtils.formatMoneyScale(item[titles[i]],
                            BillUtils.priceScale)
                    }
                    else -> col.text = item[titles[i]]
                }
                // Each cell is a fifth of the screen wide; the check skips reassigning a width
                // that already matches.
                if (col.width != tvWidth) col.width = tvWidth
            }
        }
        // Hides leftover cells from an earlier, wider selection. With twelve visible, index ends
        // at 12, so children 10 to 17 are hidden. Positions past the child count return null,
        // hence the safe call.
        holder.cellLayout.run {
            (index - 2..titles.lastIndex).map { getChildAt(it) }.forEach {
                it?.visibility = View.GONE
            }
        }
    }

    override fun onPrepare() {}

}
