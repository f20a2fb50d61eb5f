/*
 * Shows a paged table of goods quantities with one quantity column per branch name passed in the
 * arguments. loadArguments builds the titles and column visibility; setAdapterTitles and
 * bindRowDetails render only visible columns, the first two in a fixed title column, and
 * updateTotalLabel fills the footer. loadData requests pages from SQL id 148 with a status filter
 * chosen in the onExtraHook dialog. When the view is destroyed the visibility mask is saved to
 * preferences and titles and selectedColumns are cleared.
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
import java.math.BigDecimal
import utils.BillUtils
import utils.CommonUtils
import utils.DialogUtils
import utils.PreferenceHelper
import views.XListView

class GoodsStatisticsFragment : BaseFragment3() {
    private var branchId4: String = ""//部门id
    private var goodsName: String = ""
    private var branchName: String = ""
    private var goodsCode: String = ""
    private var sjCode: String = ""
    private var barcode: String = ""
    /**
     * Three flags from the onExtraHook dialog, by position in its option list; they shape the
     * query, not column visibility.
     */
    private var selectedColumns3: BooleanArray = BooleanArray(3)
    override fun onDestroyView() {
        super.onDestroyView()
        // Packs visible columns into a bit mask, bit i for column i: columns 0 and 2 visible gives
        // 1 or 4 = 5.
        val config = selectedColumns.indices.filter { selectedColumns[it] }
            .fold(0L) { acc, i -> acc or (1L shl i) }
        PreferenceHelper.putUserValue(
            requireContext(),
            GoodsStatisticsFragment::class.java.simpleName + "config",
            config
        )
        // Cleared after saving; loadArguments rebuilds both from the bundle.
        selectedColumns = BooleanArray(0)
        titles = arrayOf()
    }

    override fun showTotalCount() {
        super.showTotalCount()
        // Pull to refresh stays on while pull to load more pages is turned off.
        pullRefreshEnabled = true
        pullLoadEnabled = false
    }

    override fun loadData() {
        // Turns checked flags into 1-based positions and then appends 0: flags true,false,true
        // give 1,3,0 and no flags give 0.
        val condition =
            selectedColumns3.slice(0..2).withIndex().filter { (_, it) -> it }.joinToString(",") { (index, _) ->
                "${index + 1}"
            }
        val config = StringBuilder(condition)
        if (config.isNotEmpty()) {
            config.append(",0")
        } else {
            config.append("0")
        }
        // Parameters are positional, so their order must stay as is; pageSize and pageNo page the
        // result and the config built above goes in seventh place.
        dataCapture.querySqlDataWithParams(sqlId = 148, params = ParamsRequestBody(
                pageSize,
                pageNo,
                branchId4,
                1,
                1,
                0,
                config,
                goodsCode,
                goodsName,
                sjCode,
                "",
                "",
                "",
                "",
                barcode,
                BaseApplication.getUserID()
            )).map(responseHandler)
            .subscribe({
                it.toMapList().run {
                    // Every row but the last of the returned list is added to the adapter; pageNo
                    // advances only after a successful page.
                    adapter.addAll(subList(0, lastIndex))
                    updateTotalLabel(summary)
                }
                pageNo++
            }, {
                // On error both the refresh and load-more indicators are stopped before the error
                // is shown.
                requireView().findViewById<XListView>(R.id.containlist).stopRefresh()
                requireView().findViewById<XListView>(R.id.containlist).stopLoadMore()
                DialogUtils.showErrorToast(context, it)
            }) {
                requireView().findViewById<XListView>(R.id.containlist).stopRefresh()
                requireView().findViewById<XListView>(R.id.containlist).stopLoadMore()
            }.bindToLife(lifecycle)
    }

    override fun loadArguments(bundle: Bundle) {
        super.loadArguments(bundle)
        branchId4 = bundle.getString("branchid", "")
        goodsName = bundle.getString("goodsname", "")
        branchName = bundle.getString("branch", "")
        goodsCode = bundle.getString("spcode", "")
        sjCode = bundle.getString("sjcod", "")
        barcode = bundle.getString("barcode", "")
        // Each comma-separated branch name adds a quantity column after the eight fixed ones: A,B
        // gives ten titles. An empty branch string still yields one extra column, because split
        // returns one empty item.
        val names = branchName.split(",")
        titles = arrayOf("商品编码", "单位", "速记码", "别名", "停用", "商品名称", "转换率", "合计数量")
        val values = mutableListOf(*titles)
        names.forEach {
            values.add("${it}（数量）")
        }
        titles = values.toTypedArray()
        // All columns start visible.
        selectedColumns = BooleanArray(titles.size) {
            true
        }
    }

    override fun updateTotalLabel(map: Map<String, BigDecimal>) {
        // The first two visible columns sit in the title column, so the footer has two fewer cells
        // than visible columns and each value goes to visibleIndex minus 2.
        val count = selectedColumns.count { it } - 2
        val footerViews = SparseArray<String>(count)
        var index = 0
        var visibleIndex = 0
        selectedColumns.forEach { it ->
            val i = index++
            if (it) {
                if (visibleIndex >= 2) {
                    // Column 7 is formatted from the summary map, other fixed columns before 8 get
                    // blank cells, and branch columns from 8 on are formatted by their title.
                    val value = if (i == 7) {
                        CommonUtils.formatMoneyScale(map.get(titles[i]), BillUtils.priceScale)
                    } else if (8 > i || selectedColumns.size < i) {
                        ""
                    } else {
                        CommonUtils.formatMoneyScale(map.get(titles[i]), BillUtils.priceScale)
                    }
                    footerViews.put(visibleIndex - 2, value)
                }
                visibleIndex++
            }
        }
        (adapter as TableAdapter).updateFooter(footerViews, count)
    }

    override fun onExtraHook() {
        // 显示多选对话框并设置默认选中项
        DialogUtils.showMultiChoiceDialogWithDefaults(
            context, // 上下文
            arrayOf("停用", "停购", "停销"),
            selectedColumns3.copyOf(), // 默认选中项
            object : DialogUtils.OnMultiChoiceConfirm {
                // The dialog works on a copy, so cancelling leaves selectedColumns3 unchanged;
                // confirming copies each flag back and calls resetAndLoad.
                override fun onChoicesConfirmed(selectedItems: BooleanArray, isCancelled: Boolean) {
                    if (!isCancelled) { // 确定按钮点击后的回调
                        selectedItems.forEachIndexed { index, value ->
                            selectedColumns3[index] = value
                        }
                        resetAndLoad()
                    }
                }
            },
            true //多选模式
        )
    }

    override fun <T : DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(
        holder: T,
        position: Int,
        isFooter: Boolean
    ) {
        // A position with no item leaves the row as it is.
        val map = adapter.getItem(position) ?: return
        holder as TableAdapter.RowHolder
        val parent = holder.cellLayout
        val item0 = parent.getChildAt(0) as TextView
        // Every visible cell is set to a fifth of the adapter's screenWidth, and only when its
        // width differs.
        val count = (adapter as TableAdapter).screenWidth / 5
        val lastIndex = titles.lastIndex
        var realIndex = 0
        for (i in 0..lastIndex) {
            if (selectedColumns[i]) {
                // realIndex counts visible columns: the first two go into titleColumn, the rest
                // into cellLayout at realIndex minus 2.
                val childAt: View? = if (realIndex < 2) {
                    holder.titleColumn.getChildAt(realIndex)
                } else {
                    holder.cellLayout.getChildAt(realIndex - 2)
                }
                val cellTextView: TextView =
                    childAt as? TextView ?: adapter.addLimitTextView(holder.cellLayout, item0)
                cellTextView.visibility = View.VISIBLE
                // Column 2 reads the 助记码 key instead of its title.
                cellTextView.text = if (i == 2) {
                    map["助记码"]
                } else {
                    map[titles[i]]
                }
                realIndex++
                if (cellTextView.width != count) {
                    cellTextView.width = count
                }
            }
        }
        (realIndex - 2..titles.lastIndex).map {
            holder.cellLayout.getChildAt(it)
        }.forEach {
            it?.visibility = View.GONE
        }
    }

    override fun setAdapterTitles(adapter: TableAdapter) {
        // The header keeps only visible titles, in the same order bindRowDetails fills cells.
        adapter.updateHeader(titles.filterIndexed { index, s -> selectedColumns[index] }.toTypedArray())
    }

    override fun isSummaryColumn(column: Int): Boolean {
        // column is counted after the two title columns, so only table columns 7 and 8, that is
        // column values 5 and 6, count as summary columns.
        return 7 <= column + 2 && column + 2 <= 8
    }
}
