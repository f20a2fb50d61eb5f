/*
 * Shows bill detail rows as a table, with a footer of totals. loadData runs query 161 through
 * dataCapture, using the dates, ids and filters set in loadArguments. It adds every returned row
 * but the last to the adapter and copies the last into summary for updateTotalLabel. The parallel
 * titles and selectedColumns arrays decide which columns appear: the first two visible ones go to
 * each row's titleColumn and the rest to its cellLayout, counted the same way in bindRowDetails
 * and in the footer. Money columns show "***" when amounts may not be viewed.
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
import java.math.BigDecimal
import kotlinx.android.synthetic.main.fragment_basic_statistic.*
import utils.CommonUtils.formatMoneyDefault
import utils.CommonUtils.formatMoneyScale
import utils.CommonUtils.parse
import utils.BillUtils.priceScale
import utils.CommonUtils.toInt
import utils.DialogUtils

class BillStatisticFragment2: BaseFragment3() {
    /**
     * These three ids stay 0 until loadArguments fills them, and then each request sends them in
     * its parameter list.
     */
    private var organizeFh = 0
    private var organizeYh = 0
    private var goodsId2 = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //配置标题，selectedColumns标记表示整列是否显示
        titles = arrayOf(
            "单据日期", "要货机构", "单据编号", "商品编码",
            "商品名称", "单位", "要货数量", "要货金额",
            "确认数量", "确认金额", "已执行数量", "已执行金额",
            "未执行数量", "未执行金额", "已收货数量", "未收货数量",
            "库存数量",
            "分管业务员", "分管部门", "审核人", "制单人", "单据附加说明", "单据摘要", "单据明细申请备注",
            "单据明细确认备注", "规格", "型号", "产地", "联系人", "移动电话", "联系电话"
        )
        // Every column starts visible, and the array is built from titles so both keep the same
        // length that the index-based loops below depend on.
        selectedColumns = titles.map { true }.toBooleanArray()
    }

    /**
     * Each cell's text is looked up in the row map by its title string. When a slot has no
     * TextView yet, a copy of the first cell is added, so rows grow to fit the visible column
     * count.
     */
    override fun <T : DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(viewHolder: T, position: Int, showAmount: Boolean) {
        val detail = (adapter.getItem(position) as Map<String, String>?) ?: return
        viewHolder as TableAdapter.RowHolder
        //显示列数
        val template = viewHolder.cellLayout.getChildAt(0) as TextView
        val columnWidth = (adapter as TableAdapter).screenWidth / 5
        var columnCount: Int
        // The fold counts visible columns only, so hidden titles leave no gaps. For example, if
        // only titles 0, 1, 2 and 4 are selected, they fill title slots 0 and 1 and cells 0 and 1,
        // columnCount is 4, and cells from index 2 on are then set to GONE.
        titles.indices.fold(0) { columnIndex, i ->
            if(selectedColumns[i]) {
                val titleView = (if(columnIndex < 2) {
                    viewHolder.titleColumn.getChildAt(columnIndex)
                } else {
                    viewHolder.cellLayout.getChildAt(columnIndex - 2)
                }) as? TextView ?: adapter.addLimitTextView(viewHolder.cellLayout, template)
                titleView.apply {
                                  visibility = View.VISIBLE
                                  // Titles 7, 9, 11 and 13 are the 金额 columns, the only ones given
                                  // money formatting or masking.
                                  text = if(i in intArrayOf(7, 9, 11, 13)) {
                                      if(showAmount) formatMoneyDefault(detail[titles[i]]) else "***"
                                  } else {
                                      detail[titles[i]]
                                  }
                                  //强制列宽
                                  if(width != columnWidth) {
                                      // Every cell is set to a fifth of the screen width.
                                      width = columnWidth
                                  }
                              }
                columnIndex + 1
            } else {
                columnIndex
            }
        }.also { columnCount = it }

        //隐藏多余列
        (columnCount - 2..titles.lastIndex)
            .map { viewHolder.cellLayout.getChildAt(it) }
            .forEach { it?.visibility = View.GONE }
    }

    override fun showTotalCount() {
        super.showTotalCount()
        // Once the parent has shown the total, both pull gestures are switched off.
        pullRefreshEnabled = false
        pullLoadEnabled = false
    }

    override fun loadData() {
        dataCapture
                .querySqlDataWithParams(sqlId = 161, params = ParamsRequestBody(pageSize, pageNo, startDate, endDate, goodsId2, orderNo, organizeYh, departId,
                    0, BaseApplication.getUserID(), staffId, "", "", "", "", organizeFh, BaseApplication.getUserID()))
                .map(responseHandler)
                .subscribe({
                    // The last element of the response is the totals row. Its values replace the
                    // sums responseHandler made, which counted it too, and it is never a row.
                    it.toMapList().let {
                        adapter.addAll(it.subList(0, it.lastIndex))
                        it.last().forEach { (k, v) -> summary[k] = parse(v) }
                    }
                    updateTotalLabel(summary)
                    // The page number advances only after a successful response. The error path
                    // and the completion path both stop the two loading indicators.
                    pageNo += 1
                }, {
                    containlist.stopRefresh()
                    containlist.stopLoadMore()
                    DialogUtils.showErrorToast(context, it)
                }) {
                    containlist.stopRefresh()
                    containlist.stopLoadMore()
                }
                .bindToLife(lifecycle)
    }

    override fun loadArguments(bundle: Bundle) {
        super.loadArguments(bundle)
        organizeFh = toInt(bundle.getString("organizeid_fh", ""))
        organizeYh = toInt(bundle.getString("organizeid_yh"))
        goodsId2 = bundle.getInt("goodsid", 0)
    }

    override fun updateTotalLabel(map: Map<String, BigDecimal>) {
        // In foldIndexed, i is the title index and column is the running count of visible columns.
        // Keys start at 0 for the third visible column. With all 31 columns selected, title 7
        // lands at key 5 and the footer gets 29 slots. Quantity titles 6, 8, 10, 12, 14, 15 and 16
        // are formatted to priceScale, and any other column gets an empty string.
        val array = SparseArray<String>(selectedColumns.count { it } - 2)
        selectedColumns
            .foldIndexed(0, {i, column, selected ->
                if(selected) {
                    if(column >= 2) {
                        array.put(column - 2,//计算列，取应该取的数量列和金额列的值
                                  when(i) {
                                      in intArrayOf(7, 9, 11, 13) -> if(isCanViewAmount()) formatMoneyDefault(
                                              map[titles[i]]) else "***"
                                      in intArrayOf(6, 8, 10, 12, 14, 15, 16) -> formatMoneyScale(map[titles[i]],
                                                                                                  priceScale)
                                      else -> ""
                                  })
                    }
                    column + 1
                } else {
                    column
                }}
                  )
        (adapter as TableAdapter).updateFooter(array, selectedColumns.count { it } - 2)
    }

    override fun isSummaryColumn(column: Int): Boolean {
        // Adding 2 turns a cell index back into a title index, so cell 4 maps to title 6. Only the
        // quantity titles count here, not the money titles 7, 9, 11 and 13.
        return (column + 2) in intArrayOf(6, 8, 10, 12, 14, 15, 16)
    }
}
