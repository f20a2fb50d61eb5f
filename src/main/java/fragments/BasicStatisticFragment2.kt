/*
 * Shows a table of amounts per organisation for the earlier, current and closing period, with a
 * footer of column totals. onCreate fixes twenty column titles, and each title is also the key
 * into row and total maps. loadArguments reads the filters that loadData sends with query 0x99.
 * Each page's rows go to the adapter and the summary map goes to the footer, while
 * accumulateTotals adds the amount columns into that summary. bindRowDetails and updateTotalLabel
 * both walk selectedColumns, putting the first two visible columns in the title column and the
 * rest in cells or footer slots.
 */
package fragments

import adapters.DataAdapter
import adapters.TableAdapter
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import api.ParamsRequestBody
import api.bindToLife
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseApplication
import utils.DialogUtils
import utils.CommonUtils.formatMoneyDefault
import utils.CommonUtils
import views.XListView
import java.math.BigDecimal

class BasicStatisticFragment2 : BaseFragment3() {
    private var targetType = 0
    private var dateType = 0
    private var organizeCode: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Index order matters: 0 and 1 are the identifying columns and 2..19 the amounts, which
        // the masking ranges in bindRowDetails and updateTotalLabel rely on.
        val titles = Array(20) { "" }
        titles[0] = "机构编号"
        titles[1] = "机构名称"
        titles[2] = "期前预收款"
        titles[3] = "期前预付款"
        titles[4] = "期前应收款"
        titles[5] = "期前应付款"
        titles[6] = "本期预收款"
        titles[7] = "本期预付款"
        titles[8] = "本期应收款"
        titles[9] = "本期应付款"
        titles[10] = "期末预收款"
        titles[11] = "期末预付款"
        titles[12] = "期末应收款"
        titles[13] = "期末应付款"
        titles[14] = "期前应收预收合计"
        titles[15] = "期前应付预付合计"
        titles[16] = "本期应收预收合计"
        titles[17] = "本期应付预付合计"
        titles[18] = "期末应收预收合计"
        titles[19] = "期末应付预付合计"
        this.titles = titles

        // Every column starts visible.
        this.selectedColumns = BooleanArray(this.titles.size) { true }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    protected override fun showTotalCount() {
        super.showTotalCount()
        // Once totals are shown, neither pull-to-refresh nor pull-to-load-more is offered.
        pullRefreshEnabled = false
        pullLoadEnabled = false
    }

    override fun loadData() {
        // Filter values come from loadArguments and the parent's paging, date, branch and staff
        // fields, and the response passes through responseHandler before the rows are read.
        val disposable = dataCapture.querySqlDataWithParams(
            sqlId = 0x99,
            params = ParamsRequestBody(
                pageSize,
                pageNo,
                startDate,
                endDate,
                targetType,
                dateType,
                organizeCode,
                branchId,
                0,
                1,
                staffId,
                "",
                0,
                BaseApplication.getUserID()
            )
        ).map(responseHandler)
            .subscribe({ response ->
                val result = response.toMapList()
                // The last row is left out of the page
                adapter.addAll(result.subList(0, result.size - 1))
                // summary is the map that accumulateTotals adds into, so the footer shows whatever
                // totals it holds at this point.
                updateTotalLabel(summary)
                // Moves to the next page for the following call.
                pageNo++
            }, {
                // On error both list spinners are stopped before the error toast is shown.
                requireView().findViewById<XListView>(R.id.containlist).stopRefresh()
                requireView().findViewById<XListView>(R.id.containlist).stopLoadMore()
                DialogUtils.showErrorToast(context, it);
            }, {
                requireView().findViewById<XListView>(R.id.containlist).stopRefresh()
                requireView().findViewById<XListView>(R.id.containlist).stopLoadMore()
            })
        // Ties the subscription to the fragment lifecycle so it is disposed with it.
        disposable.bindToLife(lifecycle)
    }

    override fun loadArguments(bundle: Bundle) {
        super.loadArguments(bundle)
        // The stored indices are shifted up by one, so a missing or 0 value is sent as 1.
        targetType = bundle.getInt("targetType", 0) + 1
        dateType = bundle.getInt("dateType", 0) + 1
        organizeCode = bundle.getString("organize_code", "")
    }

    protected override fun updateTotalLabel(map: Map<String, BigDecimal>) {
        // The first two visible columns have no footer cell, so the footer holds cnt - 2 slots;
        // with all 20 visible that is 18 slots keyed 0..17 for columns 2..19.
        val cnt = selectedColumns.count { it }
        val array = SparseArray<String>(cnt - 2)
        var noFound = 0
        loop@ for ((i, v) in selectedColumns.withIndex()) {
            if (!v)
                continue@loop
            // noFound counts the visible columns seen so far, so this skips the first two and maps
            // each later one to slot noFound - 2.
            if (noFound >= 2) {
                val columnName = titles[i]
                val rawSum = map[columnName]
                val text = if (i in 2..19) {
                    // Totals are shown as *** when the user may not view amounts.
                    if (isCanViewAmount())
                        formatMoneyDefault(rawSum)
                    else
                        "***"
                } else {
                    ""
                }
                array.put(noFound - 2, text)
            }
            noFound++
        }
        (adapter as TableAdapter).updateFooter(array, cnt - 2)
    }

    protected override fun accumulateTotals(list: List<Map<String, String>>) {
        val totals = summary
        // Only keys containing 收款, 付款 or 合计 are summed, which covers titles 2..19 and skips the
        // two identifying columns; each value is parsed and added to the BigDecimal already stored
        // under that key.
        list.forEach { row: Map<String, String?> ->
            row.entries.forEachIndexed { i, (key, value) ->
                if (key.contains("收款") || key.contains("付款") || key.contains("合计")) {
                    val new = CommonUtils.parse(value)
                    val total = CommonUtils.toBigDecimal(totals[key]) + new
                    totals[key] = total
                }
            }
        }
        // The parent's own accumulation runs after the amounts are added here.
        super.accumulateTotals(list)
    }

    protected override fun <T : DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(
        viewHolder: T,
        position: Int,
        showAmount: Boolean
    ) {
        // A position with no item is left unbound.
        val data = adapter.getItem(position) ?: return
        val holder = viewHolder as TableAdapter.RowHolder
        var found = 0
        // The first cell serves as the template when more cell views are needed.
        val oldView = holder.cellLayout.getChildAt(0) as TextView
        // Every cell gets a fifth of the adapter's screen width, and the width is only set when it
        // differs.
        val columnWidth = (adapter as TableAdapter).screenWidth / 5
        for (index in titles.indices) {
            if (!selectedColumns[index])
                continue
            // The first two visible columns sit in the title column, the rest in the cell row
            val view = (if (found < 2) {
                holder.titleColumn.getChildAt(found)
            } else {
                holder.cellLayout.getChildAt(found - 2)
            }) as? TextView ?: adapter.addLimitTextView(holder.cellLayout, oldView)
            view.visibility = View.VISIBLE
            // Columns 2..19 hold amounts and are masked unless amounts are shown
            val text = if (index in 2..19) {
                if (showAmount)
                    formatMoneyDefault(data[titles[index]])
                else
                    "***"
            } else {
                data[titles[index]]
            }
            view.text = text
            // found counts the visible columns; after the loop, cells from found - 2 up to index
            // 19 are hidden, so with 20 visible columns cells 18 and 19 are hidden if they exist.
            found++
            if (view.width != columnWidth)
                view.width = columnWidth
        }
        (found - 2..titles.lastIndex)
            .map { holder.cellLayout.getChildAt(it) }
            .forEach { it?.visibility = View.GONE }
    }

    /**
     * Tapping a row does nothing here.
     */
    override fun openItem(position: Int) {

    }
}
