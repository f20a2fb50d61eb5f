/*
 * Shows a paged table of bills with sixteen columns and a running totals footer, loading each page
 * from SQL query 175. onCreate fixes the column titles and marks every column visible. loadData
 * fetches a page, moves its last row into summary and appends the remaining rows to the adapter,
 * then updateTotalLabel rebuilds the footer from summary. setAdapterTitles, bindRowDetails and the
 * footer all walk selectedColumns in title order, so header, cells and footer stay aligned, with
 * the first two visible columns going to the fixed title area. onExtraHook lets the user choose
 * which detail types are queried and then reloads from scratch.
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
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseApplication
import entry.SqlDataResponse
import utils.BillUtils
import utils.CommonUtils
import utils.DialogUtils
import views.XListView
import java.math.BigDecimal

class BillStatisticsFragment : BaseFragment3() {
    /**
     * Two flags, in dialog order, that choose which detail types go into the query's type list;
     * both start on.
     */
    private var detailChoices = booleanArrayOf(true, true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titles = arrayOf(
            "单据日期", "单据编号", "单据类型", "标记",
            "账户名称", "金额增加", "金额减少", "合计金额",
            "摘要", "附加说明", "经手人", "审核人", "制单人",
            "单位名称", "数量", "成交金额"
        )
        // Sized from titles, so every later index into selectedColumns lines up with an index into
        // titles.
        selectedColumns = BooleanArray(titles.size) { true }
    }

    override fun showTotalCount() {
        super.showTotalCount()
        // Set after the base call, so this value holds whatever the base method set.
        showSecAction = true
    }

    override fun loadData() {
        // The type list comes from detailChoices: both on gives "45,23", only the first gives
        // "45,", only the second gives "23", and neither gives an empty string.
        dataCapture.querySqlDataWithParams(sqlId = 175, params = ParamsRequestBody(
                pageSize, pageNo, startDate, endDate, 1,
                (if (detailChoices[0]) "45," else "") + (if (detailChoices[1]) "23" else "") + "",
                0, partnerId, BaseApplication.getUserID()
            ))
            .map(responseHandler)
            .subscribe({ sqlResponse: SqlDataResponse ->
                val dataList = sqlResponse.toMapList().toMutableList()
                // the last row holds the column totals
                val total = dataList.removeAt(dataList.size - 1).mapValues { CommonUtils.toBigDecimal(it.value) }
                // putAll overwrites keys already in summary, so each page's totals row replaces
                // the previous values instead of adding to them.
                summary.putAll(total)
                // pageNo advances only after a successful page, so a failed request asks for the
                // same page next time.
                pageNo++
                adapter.setColumns(sqlResponse.getKeywords())
                adapter.addAll(dataList)
                updateTotalLabel(summary)
            }, { error ->
                requireView().findViewById<XListView>(R.id.containlist).stopLoadMore()
                requireView().findViewById<XListView>(R.id.containlist).stopRefresh()
                DialogUtils.showErrorToast(context, error)
            }, {
                requireView().findViewById<XListView>(R.id.containlist).stopLoadMore()
                requireView().findViewById<XListView>(R.id.containlist).stopRefresh()
            })
            .bindToLife(lifecycle)
    }

    override fun updateTotalLabel(total: Map<String, BigDecimal>) {
        val visibleCount = selectedColumns.count { it }
        // Footer keys count only the visible columns after the two title columns, so the capacity
        // is the visible count minus two.
        val footer = SparseArray<String>(visibleCount - 2)
        var pos = 0
        // the first two visible columns are the fixed title columns
        selectedColumns.forEachIndexed { idx, visible ->
            if (visible) {
                if (pos >= 2) {
                    footer.put(
                        pos - 2,
                        if (idx in (5..6) + 15) {
                            if (isCanViewAmount()) CommonUtils.formatMoneyDefault(total[titles[idx]]) else "***"
                        } else if (idx == 14) {
                            CommonUtils.formatMoneyScale(total[titles[idx]], BillUtils.priceScale)
                        } else ""
                    )
                }
                pos++
            }
        }
        (adapter as TableAdapter).updateFooter(footer, visibleCount - 2)
    }

    override fun onExtraHook() {
        // The dialog gets a copy, so ticking boxes and then cancelling leaves detailChoices
        // unchanged.
        DialogUtils.showMultiChoiceDialogMin(
            context,
            arrayOf("显示费用类明细", "显示收入类明细"),
            detailChoices.copyOf(detailChoices.size),
            DialogUtils.OnMultiChoiceConfirm { choices, isCancel ->
                if (!isCancel) {
                    // The live flags change only on confirm, and resetAndLoad then reloads using
                    // the new type list.
                    detailChoices = choices
                    resetAndLoad()
                }
            },
            false,
            1
        )
    }

    /**
     * The header keeps only the selected titles, in title order, which matches the cell order used
     * by bindRowDetails and the footer.
     */
    override fun setAdapterTitles(adapter: TableAdapter) {
        adapter.updateHeader(
            titles.filterIndexed { idx, _ -> selectedColumns[idx] }
                .toTypedArray()
        )
    }

    override fun isSummaryColumn(pos: Int): Boolean {
        // pos is offset by the two title columns, so only pos 12 returns true.
        return pos + 2 == 14
    }

    override fun <T : DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(
        viewHolder: T,
        position: Int,
        showAmount: Boolean
    ) {
        val item = adapter.getItem(position) ?: return
        val holder = viewHolder as TableAdapter.RowHolder
        // Cell 0 must already be a TextView, because it is the template used when a row needs more
        // cells.
        val sampleTv = holder.cellLayout.getChildAt(0) as TextView
        // Every shown cell gets a fifth of the screen width.
        val sharedWidth = (adapter as TableAdapter).getScreenWidth() / 5
        var shown = 0

        for (i in titles.indices) {
            if (selectedColumns[i]) {
                // The first two visible columns fill the title column's children. Later columns
                // use cell shown - 2, and a cell is created from the template when none exists
                // there.
                val tv = (if (shown < 2)
                    holder.titleColumn.getChildAt(shown)
                else holder.cellLayout.getChildAt(shown - 2)) as? TextView
                    ?: adapter.addLimitTextView(holder.cellLayout, sampleTv)
                tv.visibility = View.VISIBLE

                // Money columns 5, 6, 7 and 15 show *** unless showAmount is set, column 14 uses
                // the price scale, and the rest show the raw value.
                if (i in (5..7) + 15) {
                    tv.text = if (showAmount) CommonUtils.formatMoneyDefault(item[titles[i]]) else "***"
                } else if (i == 14) {
                    tv.text = CommonUtils.formatMoneyScale(item[titles[i]], BillUtils.priceScale)
                } else {
                    tv.text = item[titles[i]]
                }

                shown++

                if (tv.width != sharedWidth) tv.width = sharedWidth
            }
        }

        (shown - 2..titles.indices.last)
            .map { holder.cellLayout.getChildAt(it) }
            .forEach { it?.visibility = View.GONE }
    }
}
