/*
 * Shows a receipt-order statistics table loaded page by page from server query 143, with column
 * totals in a footer. Titles double as keys into each row map and the summary map. Both
 * bindRowDetails and updateTotalLabel put the first two selected columns in fixed title cells and
 * the rest in scrolling cells, masking amount columns when amounts may not be viewed.
 */
package fragments

import adapters.TableAdapter
import adapters.DataAdapter
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import api.ParamsRequestBody
import api.bindToLife
import com.fensatra.t1fxzyb.activity.BaseApplication
import entry.SqlDataResponse
import java.math.BigDecimal
import kotlinx.android.synthetic.main.fragment_basic_statistic.containlist
import utils.BillUtils
import utils.CommonUtils
import utils.DialogUtils

class ReceiptOrderStatisticFragment : BaseFragment3() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titles = arrayOf(
            "单据日期", "单据编号", "单据类型",
            "发货机构", "收货状态", "要货数量",
            "要货金额", "含税金额", "要货确认数量",
            "要货确认金额", "收货数量", "要货确认单状态",
            "未预付金额", "已预付金额",
            "到货日期"
        )
        // All 15 columns start selected. A flag's index is the title index compared in the column
        // switches.
        selectedColumns = BooleanArray(titles!!.size).apply { fill(true) }
    }

    override fun <T : DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(
        viewHolder: T,
        position: Int,
        canViewAmount: Boolean
    ) {
        val data = adapter.getItem(position) as Map<String, String?>? ?: return
        val holder: TableAdapter.RowHolder = viewHolder as TableAdapter.RowHolder

        val layout = holder.cellLayout
        val ref = layout.getChildAt(0) as TextView
        // Each visible cell is set to a fifth of the screen width.
        val expectedWidth = (adapter as TableAdapter).screenWidth / 5

        var refreshedTitles = 0
        run {
            var i = 0
            val len = titles!!.lastIndex
            var j = -1
            while (j != len) {
                // Only selected columns take a slot, counted by i. The fourth selected column, for
                // example, goes to cellLayout child 1, since i is 4 after the increment.
                if (selectedColumns!![++j]) {
                    // 前两列在标题列中，其余在单元格布局中
                    val item: View? = if (i++ < 2) holder.titleColumn.getChildAt(i - 1)
                    else holder.cellLayout.getChildAt(i - 3)
                    // A slot that is missing or not a TextView is replaced by a cell that
                    // adapter.addLimitTextView builds from cellLayout and its first child.
                    val cell = item as? TextView ?: adapter.addLimitTextView(
                        holder.cellLayout,
                        ref
                    )

                    cell.visibility = View.VISIBLE
                    cell.text = when (j) {
                        // Quantity, type and status columns fall to the else branch and show the
                        // raw, possibly null, value.
                        6, 7, 9, 12, 13 -> // 要货金额、含税金额、要货确认金额、未预付金额、已预付金额等金额字段
                            if (canViewAmount) CommonUtils.formatMoneyDefault(data[titles!![j]]) else "***"

                        else -> data[titles!![j]]
                    }
                    ++refreshedTitles

                    if (cell.width != expectedWidth) {
                        cell.width = expectedWidth
                    }
                }
                if (j == len) break
            }
        }

        (refreshedTitles - 2..titles!!.lastIndex).map { holder.cellLayout.getChildAt(it) }.forEach {
            it?.visibility = View.GONE
        }
    }

    override fun showTotalCount() {
        super.showTotalCount()
        showSecAction = false
        showVane = false
    }

    override fun loadData() {
        // ParamsRequestBody is positional: orderNo follows the dates, and three slots are passed
        // as 0.
        dataCapture.querySqlDataWithParams(sqlId = 143, params = ParamsRequestBody(
                pageSize, pageNo, startDate, endDate,
                orderNo, branchId, 0, departId, staffId,
                0, 0,
                BaseApplication.getUserID()
            ))
            .map(responseHandler)
            .subscribe({ response: SqlDataResponse ->
                response.toMapList().apply {
                    // Every row except the page's last is appended, the totals are refreshed, and
                    // pageNo moves forward for the next load.
                    adapter.addAll(subList(0, lastIndex))
                    updateTotalLabel(summary)
                    pageNo++
                }
            }, { e ->
                containlist.stopLoadMore()
                containlist.stopRefresh()
                DialogUtils.showErrorToast(context, e)
            }, {
                containlist.stopLoadMore()
                containlist.stopRefresh()
            })
            .bindToLife(lifecycle)
    }

    override fun updateTotalLabel(summary: Map<String, BigDecimal>) {
        // Footer slot count is the number of selected columns minus the two title columns, which
        // is 13 when all are selected.
        val smartSelectedColumnsCount = selectedColumns!!.count { it } - 2
        val totalLabels = SparseArray<String>(smartSelectedColumnsCount)
        var selectedColumnIndex = 0
        selectedColumns!!.forEachIndexed { i, b ->
            if (b) {
                if (selectedColumnIndex >= 2) {
                    totalLabels.put(
                        selectedColumnIndex - 2,
                        when (i) {
                            // Quantity totals use the bill price scale. Amount totals are
                            // money-formatted or masked. Dates, types and statuses get an empty
                            // label.
                            5, 8, 10 ->
                                CommonUtils.formatMoneyScale(summary[titles!![i]], BillUtils.priceScale)

                            6, 7, 9, 12, 13 ->
                                when {
                                    isCanViewAmount() -> CommonUtils.formatMoneyDefault(
                                        summary[titles!![i]]
                                    )

                                    else -> "***"
                                }

                            else -> ""
                        }
                    )
                }
                selectedColumnIndex++
            }
        }
        (adapter as TableAdapter).updateFooter(totalLabels, smartSelectedColumnsCount)
    }

    override fun isSummaryColumn(position: Int): Boolean {
        // position indexes scrolling cells, so adding 2 gives title index 5, 8 or 10 when every
        // column is selected.
        return position + 2 in intArrayOf(5, 8, 10)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
