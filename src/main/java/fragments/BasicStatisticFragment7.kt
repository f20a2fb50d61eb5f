/*
 * Shows a paged, column-selectable table of order rows from SQL query 135, with a totals footer
 * taken from the last row of each response. Column choice lives in selectedColumns over titles:
 * loadSelection restores it from a bitmask preference and onDestroyView stores it back. loadData
 * appends rows and fills summary, updateTotalLabel formats the footer, and bindRowDetails formats
 * each cell through formatValue, masking amounts as "***" when permissions deny. The first two
 * selected columns go to the row's title column and the rest to its cell layout, so footer and
 * cell indices are shifted by two.
 */
package fragments

import utils.CommonUtils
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
import java.math.BigDecimal
import utils.DialogUtils
import utils.PreferenceHelper
import views.XListView

class BasicStatisticFragment7 : BaseFragment3() {
    /**
     * Sent as 1 or 0 in the query parameters; changed only through onExtraHook, which then
     * reloads.
     */
    private var onlyShowGift: Boolean = false

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        titles =
            arrayOf("单据日期", "单据编号", "往来单位编码", "往来单位", "地区名称", "部门名称", "商品编码", "商品名称", "规格", "型号", "产地", "单位", "交货日期", "已销售金额", "未销售金额", "已开票金额", "未开票金额", "已结款金额", "未结款金额", "订单含税金额", "订单数量", "已销售数量", "未销售数量", "已出库数量", "未出库数量", "已开票数量", "未开票数量", "库存数量","联系人", "移动电话", "联系电话", "送货地址", "经手人", "制单人", "审核人", "审核日期", "单据摘要", "单据明细备注", "单据附加说明")

        // Indices 0..13 are on by default, ending at 已销售金额.
        selectedColumns = BooleanArray(titles.size) { it < 14 }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // 保存当前选择状态
        val config = selectedColumns.indices
            .filter { selectedColumns[it] }
            .fold(0L) { acc, i -> acc or (1L shl i) }
        // Bit i is set when column i is selected, so columns 0, 1 and 3 give 0b1011 = 11; all 39
        // titles fit in a Long. A selection with no columns stores 0, which loadSelection reads
        // back as the defaults.
        PreferenceHelper.putUserValue(requireContext(), BasicStatisticFragment7::class.java.simpleName + "config", config)
        clearViewCache()
    }

    override fun showTotalCount() {
        super.showTotalCount()
        (getCachedView(R.id.totalcount) as TextView).visibility = View.GONE
    }

    override fun loadData() {
        val flowable =
            dataCapture.querySqlDataWithParams(sqlId = 135, params = ParamsRequestBody(
                    pageSize,
                    pageNo,
                    startDate,
                    endDate,
                    partnerId,
                    departId,
                    staffId,
                    BaseApplication.getUserID(),
                    goodsId,
                    if (onlyShowGift) 1 else 0,
                    orderNo,
                    1
                ))
                .map(responseHandler)
                .subscribe({ sqlDataResponse ->
                    // 最后一行是合计数据
                    val list = sqlDataResponse.toMapList().toMutableList()
                    // The totals row is taken out before addAll so it never appears as a data row;
                    // its values become summary, looked up later by column title.
                    val lastMap = list.removeAt(list.lastIndex)
                    for ((key, value) in lastMap) {
                        summary[key] = CommonUtils.parse(value)
                    }
                    // Advanced only after a page arrives, so the next load-more asks for the
                    // following page.
                    pageNo++
                    adapter.also {
                        it.columns = sqlDataResponse.getKeywords()
                        it.addAll(list)
                    }

                    updateTotalLabel(summary)
                }, { e ->
                    (getCachedView(R.id.containlist) as XListView).let {
                        // Both are stopped because the failed request may have come from
                        // pull-to-refresh or from load-more.
                        it.stopRefresh()
                        it.stopLoadMore()
                    }
                    DialogUtils.showErrorToast(context, e)
                }, {
                    (getCachedView(R.id.containlist) as XListView).let {
                        it.stopRefresh()
                        it.stopLoadMore()
                    }
                })
        flowable.bindToLife(lifecycle)
    }

    private val showStock: Boolean by lazy {
        // Read once per fragment instance with a default of true; it gates only the stock column
        // (27) in formatValue.
        PreferenceHelper.getUserValue(requireContext(), "showstock", true)
    }

    override fun loadSelection() {
        // 读取保存的选择状态
        var config =
            PreferenceHelper.getUserValue(requireContext(), BasicStatisticFragment7::class.java.simpleName + "config", 0L)
        // Bits are read lowest first, one for every column. A stored 0 keeps the defaults set in
        // onCreate.
        val hasSaved = config != 0L
        for (i in selectedColumns.indices) {
            if (hasSaved) {
                // The lowest remaining bit belongs to column i; shifting afterwards brings column
                // i+1's bit down.
                val flag = (config and 0x1L) == 0x1L
                selectedColumns[i] = flag
                config = config ushr 1
            } else {
                break
            }
        }
    }

    override fun updateTotalLabel(map: Map<String, BigDecimal>) {
        // The footer has one cell per selected column minus the two title columns.
        val length = selectedColumns.count { it }
        val summaryTemp = SparseArray<String>(length - 2)
        selectedColumns.foldIndexed(0) { i, acc, b ->
            //去除单据日期和单据编号
            if (b) {
                // acc counts selected columns seen so far; the first two are skipped. With columns
                // 0, 1, 13 and 20 selected, 13 lands in footer cell 0 as money and 20 in cell 1
                // with BillUtils.scale.
                if (acc >= 2) {
                    val index = acc - 2
                    val value = when (i) {
                        in 15..18 -> {
                            // Columns 15..18 need both amount and cost rights; 13, 14 and 19 need
                            // amount rights only. Other columns outside 13..26 get an empty
                            // footer.
                            if (isCanViewAmount() && isCanViewCost()) {
                                CommonUtils.formatMoneyDefault(map[titles[i]])
                            } else {
                                "***"
                            }
                        }
                        13, 14, 19 -> { // 已销售金额，未销售金额，订单含税金额
                            if (isCanViewAmount()) {
                                CommonUtils.formatMoneyDefault(map[titles[i]])
                            } else {
                                "***"
                            }
                        }
                        in 20..26 -> {
                            CommonUtils.formatMoneyScale(map[titles[i]], BillUtils.scale)
                        }

                        else -> ""
                    }
                    summaryTemp.put(index, value)
                }
                acc + 1
            } else {
                acc
            }
        }
        (adapter as TableAdapter).updateFooter(summaryTemp, length - 2)
    }

    override fun onEmptyHook() {
        // The dialog gets a copy, so its choices only reach selectedColumns on confirm, where they
        // are copied back in place.
        DialogUtils.showMultiChoiceDialogMin(
            context, titles, selectedColumns.copyOf(),
            object : DialogUtils.OnMultiChoiceConfirm {
                override fun onChoicesConfirmed(zs: BooleanArray, cancel: Boolean) {
                    if (!cancel) {
                        for (i in selectedColumns.indices) {
                            selectedColumns[i] = zs[i]
                        }
                        (adapter as TableAdapter).updateHeader(
                            titles.filterIndexed { index, _ ->
                                selectedColumns[index]
                            }.toTypedArray()
                        )
                        adapter.notifyDataSetChanged()
                    }
                    // Runs on cancel too, so the footer is rebuilt either way.
                    updateTotalLabel(summary)
                }
            },
            false,
            2
        )
    }

    override fun onExtraHook() {
        DialogUtils.showMultiChoiceDialogWithDefaults(
            context, arrayOf("只显示赠品"),
            booleanArrayOf(onlyShowGift),
            object : DialogUtils.OnMultiChoiceConfirm {
                override fun onChoicesConfirmed(zs: BooleanArray, cancel: Boolean) {
                    if (!cancel) {
                        onlyShowGift = zs[0]
                        // The filter changes the query, so paging and rows are reset before
                        // loading again.
                        resetAndLoad()
                    }
                }
            },
            true
        )
    }

    /**
     * Unlike the footer, 13, 14 and 19 follow the caller's isShowPrice, 15..18 add the cost check,
     * and any other index returns the text unchanged.
     */
    private fun formatValue(i: Int, preValue: String, isShowPrice: Boolean): String {
        var value = preValue
        when (i) {
            in 15..18 -> value = if (isShowPrice && isCanViewCost()) {
                CommonUtils.formatMoneyDefault(preValue)
            } else {
                "***"
            }
            13, 14, 19 -> if (isShowPrice) {
                value = CommonUtils.formatMoneyDefault(preValue)
            } else {
                value = "***"
            }

            27 -> value = if (showStock) {
                CommonUtils.formatMoneyScale(preValue, BillUtils.scale)
            } else {
                "***"
            }

            in 20..26 -> value = CommonUtils.formatMoneyScale(
                preValue, BillUtils.scale
            )
        }
        return value
    }

    override fun <T : DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(
        viewHolder: T,
        position: Int,
        isShowPrice: Boolean
    ) {
        (adapter.getItem(position) as Map<String, String>?)?.run {
            viewHolder as TableAdapter.RowHolder
            // The first cell is the template for any cell that has to be added.
            val defaultView = viewHolder.cellLayout.getChildAt(0) as TextView
            var offset = 0
            // Every visible cell is a fifth of the screen wide; width is set only when it differs,
            // to avoid needless layout.
            val width = (adapter as TableAdapter).screenWidth / 5
            for (index in selectedColumns.indices) {
                if (selectedColumns[index]) {
                    // The first two selected columns fill the title column; later ones map to cell
                    // offset-2.
                    val view = (if (offset < 2) {
                        viewHolder.titleColumn.getChildAt(offset)
                    } else {
                        viewHolder.cellLayout.getChildAt(offset - 2)
                    }) as? TextView ?: adapter.addLimitTextView(viewHolder.cellLayout, defaultView)
                    offset++
                    val key = titles[index]
                    run {
                        view.visibility = View.VISIBLE
                        view.text = formatValue(index, this[key] ?: "", isShowPrice)
                        if (view.width != width) {
                            view.width = width
                        }
                    }
                }
            }
            (offset - 2..selectedColumns.lastIndex).map {
                // Hides cells left over from a wider earlier selection; getChildAt gives null past
                // the last child, hence the safe call. With 5 columns selected, cells 3 onward are
                // hidden.
                viewHolder.cellLayout.getChildAt(it)
            }.forEach {
                it?.visibility = View.GONE
            }
        }
    }

    override fun setAdapterTitles(adapter: TableAdapter) {
        adapter.updateHeader(
            titles.filterIndexed { index, _ ->
                selectedColumns[index]
            }.toTypedArray()
        )
    }

    override fun isSummaryColumn(index: Int): Boolean {
        // The index is a cell index, two less than a title index, so cells 18..25 (quantities and
        // stock) count.
        return (index + 2) in 20..27
    }

    /**
     * Holds findViewById results by id for the current view.
     */
    private val viewCache = HashMap<Int, View?>()

    fun getCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            // Without a view nothing is looked up or stored.
            val root = getView() ?: return null
            view = root.findViewById(id)
            viewCache[id] = view
        }
        return view
    }

    fun clearViewCache() {
        // Emptied on onDestroyView so a recreated view is not served views from the old one.
        viewCache.clear()
    }
}
