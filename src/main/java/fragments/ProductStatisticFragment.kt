/*
 * Shows a per-document product statistics table loaded page by page from server query 163, with
 * totals in a footer. Each title doubles as the key into row maps and the summary map.
 * selectedColumns decides which titles appear. bindRowDetails and updateTotalLabel both place the
 * first two selected columns in fixed title cells and the rest in scrolling cells, and mask
 * amounts when they may not be viewed.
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

class ProductStatisticFragment : BaseFragment3() {

    /**
     * 从参数 dateType 读取并加一后作为查询参数的日期类型
     */
    private var dateType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titles = arrayOf(
            "单据日期", "单据编号", "商品编码",
            "商品名称", "单位", "要货数量",
            "要货金额", "确认数量", "确认金额",
            "发货数量", "发货金额", "收货数量",
            "收货金额", "未发货数量", "未发货金额",
            "未收货数量", "未收货金额", "库存数量",
            "审核人", "制单人", "经手人",
            "发货机构编码", "发货机构", "部门名称",
            "到货日期"
        )
        // Starts with one flag per title, all set. A flag's index is the title index tested in the
        // column switches below.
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
        // Each visible cell gets a fifth of the screen width.
        val expectedWidth = (adapter as TableAdapter).screenWidth / 5

        var refreshedTitles = 0
        run {
            var i = 0
            val len = titles!!.lastIndex
            var j = -1
            // j walks every title index while i counts selected ones. The first two selected go to
            // titleColumn children 0 and 1. Later ones go to cellLayout child i - 3 after the
            // increment, so the third selected column fills child 0.
            while (j != len) {
                if (selectedColumns!![++j]) {
                    // 前两列在标题列中，其余在单元格布局中
                    val item: View? = if (i++ < 2) holder.titleColumn.getChildAt(i - 1)
                    else holder.cellLayout.getChildAt(i - 3)
                    // A slot that is missing or not a TextView is replaced by a cell from
                    // adapter.addLimitTextView, given cellLayout and its first child.
                    val cell = item as? TextView ?: adapter.addLimitTextView(
                        holder.cellLayout,
                        ref
                    )

                    cell.visibility = View.VISIBLE
                    // Amount columns are money-formatted, or shown as *** without canViewAmount.
                    // Other columns show the raw value, which may be null.
                    cell.text = when (j) {
                        6, 8, 10, 12, 14, 16 -> // 发货金额、确认金额、要货金额、未发货金额、未收货金额、收货金额等金额字段
                            if (canViewAmount) {
                                CommonUtils.formatMoneyDefault(data[titles!![j]])
                            } else "***"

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
        dataCapture.querySqlDataWithParams(sqlId = 163, params = ParamsRequestBody(
                pageSize, pageNo, startDate, endDate,
                goodsId, branchId, departId, 0, BaseApplication.getUserID(),
                staffId, dateType, "", "", "",
                BaseApplication.getUserID()
            ))
            .map(responseHandler)
            .subscribe({ response: SqlDataResponse ->
                response.toMapList().apply {
                    // Appends every row of the page except the last, then advances pageNo for the
                    // next call.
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

    override fun loadArguments(arguments: Bundle) {
        super.loadArguments(arguments)
        // An absent argument defaults to 1, and the value is raised by one before querying, so an
        // absent argument becomes 2 and a passed 0 becomes 1.
        dateType = arguments.getInt("dateType", 1)
        dateType++
    }

    override fun updateTotalLabel(summary: Map<String, BigDecimal>) {
        // Footer slots exclude the two title columns, giving 23 when all are selected.
        val smartSelectedColumnsCount = selectedColumns!!.count { it } - 2

        val totalLabels = SparseArray<String>(smartSelectedColumnsCount)
        var selectedColumnIndex = 0
        selectedColumns!!.forEachIndexed { i, b ->
            if (b) {
                if (selectedColumnIndex >= 2) {
                    totalLabels.put(
                        selectedColumnIndex - 2,
                        when (i) {
                            // Amount totals are money-formatted or masked. Quantity totals use the
                            // bill price scale. Other columns get an empty label.
                            6, 8, 10, 12, 14, 16 ->
                                when {
                                    isCanViewAmount() -> CommonUtils.formatMoneyDefault(
                                        summary[titles!![i]]
                                    )

                                    else -> "***"
                                }

                            5, 7, 9, 11, 13, 15 ->
                                CommonUtils.formatMoneyScale(summary[titles!![i]], BillUtils.priceScale)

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
        // position counts scrolling cells, so adding 2 gives the title index when every column is
        // selected. Position 3 maps to title 5, the requested quantity.
        return position + 2 in intArrayOf(5, 7, 9, 11, 13, 15)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
