/*
 * Shows a paged table of statement detail rows with a footer of column totals. onCreate fixes 21
 * column titles and selects them all. Each loadData call sends the date, branch, staff, goods and
 * option filters to query 158, then appends the rows and refreshes the footer. accumulateTotals
 * adds every "增加"/"减少" value into summary, and updateTotalLabel formats those sums per visible
 * column. The options dialog rewrites the three columnChecked flags and reloads from scratch.
 * bindRowDetails places the first two visible columns in the fixed title column and the rest in
 * the scrolling cell layout.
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
import entry.SqlDataResponse
import java.math.BigDecimal
import utils.DialogUtils
import utils.CommonUtils.formatMoneyDefault
import utils.CommonUtils.formatMoneyScale
import utils.CommonUtils.isTrue
import utils.BillUtils.priceScale
import utils.CommonUtils
import views.XListView

class StatisticDetailFragment : BaseFragment3() {
    /**
     * These are three query options, shown by onExtraHook under the labels at 239. Flags 0 and 1
     * are sent as 1/0 parameters. Flag 2 chooses between the "0,-1,-2" and "0" filter strings.
     */
    private var columnChecked = booleanArrayOf(true, true, false)
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        titles = arrayOf("单据日期",
                "单据编号",
                "往来机构",
                "商品编码",
                "应收增加",
                "应收减少",
                "应收余额",
                "商品名称",
                "条码",
                "商品单位",
                "数量",
                "单价",
                "折后单价",
                "折后金额",
                "仓库",
                "预收增加",
                "预收减少",
                "预付增加",
                "预付减少",
                "应收预收付余额",
                "对账")
        selectedColumns = BooleanArray(titles.size) { true }
    }

    override fun showTotalCount() {
        super.showTotalCount()
        // The footer shows every total that updateTotalLabel writes, not only the summary
        // columns.
        scrollEnabled = false
    }

    override fun loadData() {
        val param = ParamsRequestBody(pageSize, pageNo,
            1,
            1,
            startDate,
            endDate,
            -1,
            branchId,
            if (columnChecked[2]) "0,-1,-2" else "0",
            orderNo,
            staffId,
            departId,
            goodsId,
            "",
            "",
            "",
            if (columnChecked[0]) 1 else 0,
            if (columnChecked[1]) 1 else 0,
            BaseApplication.getUserID()
        )
        dataCapture.querySqlDataWithParams(sqlId = 158, params = param)
            .map(responseHandler)
            .subscribe({ response: SqlDataResponse ->
                val list = response.toMapList()
                // Each page's last row is left out. For example, 11 returned rows add rows 0–9.
                adapter.addAll(list.subList(0, list.lastIndex))
                updateTotalLabel(summary)
                // pageNo advances only on success, so a failed request retries the same page next
                // time.
                pageNo++
            }, {
                requireView().findViewById<XListView>(R.id.containlist).stopLoadMore()
                requireView().findViewById<XListView>(R.id.containlist).stopRefresh()
                DialogUtils.showErrorToast(context, it)
            }, {
                requireView().findViewById<XListView>(R.id.containlist).stopLoadMore()
                requireView().findViewById<XListView>(R.id.containlist).stopRefresh()
            })
            .bindToLife(lifecycle)
    }

    /**
     * The footer has one slot per visible column after the first two, because those two sit in the
     * title column. With all 21 selected, totalCount is 19, titles[4] lands in slot 2 and
     * titles[10] in slot 8.
     */
    override fun updateTotalLabel(map: Map<String, BigDecimal>) {
        var headIndex = 0
        val totalCount = selectedColumns.count { it } - 2
        var footArr = SparseArray<String>(totalCount)
        selectedColumns.forEachIndexed { i, b ->
            if (b) {
                if (headIndex >= 2) {
                    footArr.put(headIndex - 2,
                        when (i) {
                            // The amount columns 4, 5, 13 and 15–18 are masked as "***" without
                            // amount permission. Quantity (10) is always shown, at priceScale.
                            // Every other slot is blank.
                            4, 5, 13 -> {
                                if (isCanViewAmount()) formatMoneyDefault(map[titles[i]])
                                else "***"
                            }
                            10 -> formatMoneyScale(map[titles[i]], priceScale)
                            in 15..18 -> {
                                if (isCanViewAmount()) formatMoneyDefault(map[titles[i]])
                                else "***"
                            }
                            else -> ""
                        }
                    )
                }
                headIndex += 1
            }
        }
        (adapter as TableAdapter).updateFooter(footArr, totalCount)
    }

    override fun onExtraHook() {
        // The dialog edits a copy, so columnChecked changes only when the choice is confirmed.
        DialogUtils.showMultiChoiceDialogWithDefaults(context,
            arrayOf("已对账", "未对账", "显示红冲单"),
            columnChecked.copyOf(),
            object : DialogUtils.OnMultiChoiceConfirm {
                override fun onChoicesConfirmed(select: BooleanArray?, cancel: Boolean) {
                    if (!cancel) {
                        select?.forEachIndexed { i, b ->
                            columnChecked[i] = b
                        }
                        // The filters changed, so paging and rows start over.
                        resetAndLoad()
                    }
                }

            },
            true)
    }

    override fun <T : DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(
        holder: T, i: Int,
        canViewAmount: Boolean,
    ) {
        val data = adapter.getItem(i) ?: return

        with(holder as TableAdapter.RowHolder) {
            var itemIndex = 0
            // This first cell is the template that addLimitTextView clones when a row has fewer
            // cells than visible columns.
            val textView = cellLayout.getChildAt(0) as TextView
            // Every cell is a fifth of the screen wide. Width is only set when it differs, which
            // avoids needless relayouts.
            val itemWidth =
                (adapter as TableAdapter).getScreenWidth() / 5
            (0..titles.lastIndex).forEach {
                if (selectedColumns[it]) {
                    // Visible columns 0 and 1 go into titleColumn. Later ones go into cellLayout
                    // at itemIndex − 2, and a cell is created if that slot is missing or not a
                    // TextView.
                    val text =
                        (if (itemIndex < 2) titleColumn.getChildAt(itemIndex)
                        else cellLayout.getChildAt(itemIndex - 2)) as? TextView
                            ?: adapter.addLimitTextView(cellLayout, textView)
                    text.visibility = View.VISIBLE
                    text?.text = when (it) {
                        4, 5, 13 -> {
                            if (canViewAmount) formatMoneyDefault(data?.get(titles[it]))
                            else "***"
                        }
                        in 15..18 -> {
                            if (canViewAmount) formatMoneyDefault(data?.get(titles[it]))
                            else "***"
                        }
                        // The reconciliation column shows "是" or "否" depending on isTrue.
                        20 -> {
                            if (isTrue(data?.get(titles[it]))) "是"
                            else "否"
                        }
                        else -> data?.get(titles[it])
                    }
                    itemIndex++
                    if (text.width != itemWidth)
                        text.width = itemWidth
                }
            }
            (itemIndex - 2..titles.lastIndex).map {
                cellLayout.getChildAt(it)?.visibility = View.GONE
            }
        }
    }

    override fun accumulateTotals(list: List<Map<String, String>>) {
        summary.apply {
            list.forEach {
                it.forEach {
                    if (it.key.contains("增加") || it.key.contains("减少")) {
                        // Each matching value is parsed and added to the running BigDecimal for
                        // that key. Totals therefore grow across pages until summary is reset.
                        summary[it.key] = CommonUtils.toBigDecimal(this[it.key]).add(CommonUtils.parse(it.value))
                    }
                }
            }
        }
        super.accumulateTotals(list)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * i counts footer slots, so i = 8 means titles[10].
     */
    override fun isSummaryColumn(i: Int): Boolean = i + 2 == 10//商品数量列
}
