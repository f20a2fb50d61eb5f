/*
 * Shows a paged table of bill detail rows for one AutoID, loaded from the server. onCreate sets
 * the 16 column titles and makes all of them visible; loadArguments reads the AutoID. Each
 * loadData call fetches one page, appends its rows, refreshes the footer and advances pageNo.
 * bindRowDetails puts the first two visible columns into a row's title column and the rest into
 * its cell layout. updateTotalLabel fills the footer so that it lines up with those cells, with a
 * total only under titles[7].
 */
package fragments

import utils.BillUtils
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
import utils.CommonUtils
import utils.DialogUtils
import views.XListView
import java.math.BigDecimal

class StatisticsListFragment : BaseFragment3() {

    /**
     * Set by loadArguments. It is 0 when no "AutoID" argument was given.
     */
    private var autoId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titles = arrayOf("单据类型","单据日期","单据编号",
                "往来机构","商品编码","商品名称","单位","商品数量",
                "经手人","制单人","审核人","单据状态","仓库编码",
                "仓库名称","单据备注","摘要")
        // selectedColumns is indexed like titles, so index k toggles the column titled titles[k].
        selectedColumns = BooleanArray(titles.size){true}
    }

    override fun <T : DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(viewHolder: T, position: Int, isChecked: Boolean) {

        // If the adapter has no item at this position, nothing is bound.
        val item = adapter.getItem(position) ?: return

        val holder = viewHolder as TableAdapter.RowHolder
        val offset = 2
        val textView = holder.cellLayout.getChildAt(0) as TextView
        // Each cell is one fifth of the adapter's screenWidth, for example 216 when the width is
        // 1080.
        val textWidth = (adapter as TableAdapter).screenWidth / 5
        var displayCount = 0
        // The first two visible columns sit in the title column, the rest in the cell layout
        for ((k, title) in titles.withIndex()) {
            if (!selectedColumns[k]) continue
            // displayCount counts visible columns. Slots 0 and 1 go into the title column, and
            // slot n ≥ 2 goes to cell layout child n−2. For example, if column 3 is hidden, column
            // 4 is slot 3 and goes to cell child 1.
            val tv = if (displayCount == 0 ) holder.titleColumn.getChildAt(0) else if (displayCount < 2) holder.titleColumn.getChildAt(displayCount) else holder.cellLayout.getChildAt(displayCount - offset)
            (if (tv is TextView) tv else adapter.addLimitTextView(holder.cellLayout, textView)).apply {
                visibility = View.VISIBLE
                // The cell text is looked up in the row map by column title.
                text = item[title]
                displayCount += 1
                if (width != textWidth) setWidth(textWidth)
            }
        }
        (displayCount - offset..titles.lastIndex).map { holder.cellLayout.getChildAt(it) }.forEach {
            it?.visibility = View.GONE
        }
    }

    override fun showTotalCount() {
        super.showTotalCount()
        // Once the total has been shown, pull-to-refresh and pull-to-load-more are both switched
        // off.
        pullLoadEnabled = false
        pullRefreshEnabled = false
    }

    override fun loadData() {
        val params = ParamsRequestBody(pageSize, pageNo, autoId, 0, BaseApplication.getUserID())
        // The response passes through responseHandler, then goes to separate handlers for success,
        // error and completion.
        val disposable = dataCapture.querySqlDataWithParams(sqlId = 160, params = params).map(responseHandler).subscribe({
            val list = it.toMapList()
            // All rows except the last one in the page are appended.
            adapter.addAll(list.subList(0, list.lastIndex))
            updateTotalLabel(summary)
            // pageNo only advances after a successful page, so the next call asks for the
            // following page.
            pageNo += 1
        }, {
            // On an error, both list indicators are stopped and the error is shown as a toast.
            requireView().findViewById<XListView>(R.id.containlist).stopRefresh()
            requireView().findViewById<XListView>(R.id.containlist).stopLoadMore()
            DialogUtils.showErrorToast(context, it)
        }, {
            requireView().findViewById<XListView>(R.id.containlist).stopRefresh()
            requireView().findViewById<XListView>(R.id.containlist).stopLoadMore()
        })
        disposable.bindToLife(lifecycle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun loadArguments(bundle: Bundle) {
        super.loadArguments(bundle)
        // getInt returns 0 when "AutoID" is missing.
        autoId = bundle.getInt("AutoID")
    }

    /**
     * This is true only for index 5, the footer slot of titles[7] when all columns are visible.
     */
    override fun isSummaryColumn(index: Int): Boolean = (index + 2) == 7

    override fun updateTotalLabel(summary: Map<String, BigDecimal>) {
        // The footer has one slot per visible column, minus the two columns shown in the title
        // column.
        val count = selectedColumns.count {it} - 2
        val array = SparseArray<String>(selectedColumns.count {it} - 2)
        var displayCount = 0
        // The footer skips the first two visible columns; only column 7 shows a total
        for ((index, status) in selectedColumns.withIndex()) {
            if (!status) continue
            if (displayCount >= 2) {
                // Slot displayCount−2 gets the summary for titles[7], formatted at
                // BillUtils.priceScale, and every other slot gets "". With all columns visible,
                // that total lands in slot 5.
                array.put(displayCount - 2, if (index != 7) "" else CommonUtils.formatMoneyScale(summary[titles[index]], BillUtils.priceScale))
            }
            displayCount++
        }
        (adapter as TableAdapter).updateFooter(array, count)
    }
}
