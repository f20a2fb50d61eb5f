/*
 * Shows a paged goods statistics table by running server SQL query 149 with positional parameters
 * built from the fragment arguments, the date range, paging and filterFlags. On success,
 * initColumns rebuilds titles and selectedColumns from the first returned row, and then the
 * header, rows and footer are filled. The header, the row binding and the footer each walk titles
 * but use only the selected indices. Each places the first two selected columns apart from the
 * data cells: in the title column for rows, and left out of the footer totals. The filter dialog
 * rewrites filterFlags and reloads, and destroying the view clears the cached views.
 */
package fragments

import adapters.TableAdapter
import adapters.DataAdapter
import api.ParamsRequestBody
import api.bindToLife
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseApplication
import java.math.BigDecimal
import utils.CommonUtils
import utils.BillUtils
import utils.DialogUtils
import utils.PreferenceHelper
import views.XListView

class StatisticListFragment : BaseFragment3() {

    private var queryType = 0
    /**
     * Each value defaults to an empty string when its key is absent from the arguments bundle, so
     * loadData always sends a non-null string for it.
     */
    private var branchId2: String = ""
    private var goodsName: String = ""
    private var spCode: String = ""
    private var sjCode: String = ""
    private var barCode: String = ""
     private val viewCache by lazy { hashMapOf<Int, View?>() }
    override fun loadArguments(bundle: Bundle) {
        super.loadArguments(bundle)
        branchId2 = bundle.getString("branchid", "")
        queryType = bundle.getInt("queryType", 0)
        goodsName = bundle.getString("goodsname", "")
        bundle.getString("branch", "")
        spCode = bundle.getString("spcode", "")
        sjCode = bundle.getString("sjcod", "")
        barCode = bundle.getString("barcode", "")
    }

    fun getCachedView(id: Int): View? {

            // getOrPut treats a stored null as missing, so a lookup that found nothing is retried
            // on the next call instead of staying null.
            return viewCache.getOrPut(id) { view?.findViewById(id) }
    }

     fun clearViewCache() {
            viewCache.clear()

     }

    override fun updateTotalLabel(summary: Map<String, BigDecimal>) {
        // Footer slots exclude the first two selected columns. For example, with all 11 columns
        // selected there are 9 slots, and with one selected column the count clamps to 0 rather
        // than going negative.
        val footerCount = (selectedColumns.count { it } - 2).coerceAtLeast(0)
        val array = SparseArray<String>(footerCount)
        // 前两个勾选列不进入合计行
        var summaryIndex = -2
        selectedColumns.forEachIndexed { index, isSelected ->
            if (isSelected) {
                // Selected columns 0 and 1 take summaryIndex -2 and -1 and are skipped. Column 2
                // then lands in slot 0 and, with everything selected, column 8 lands in slot 6.
                if (summaryIndex >= 0) {
                    val value = when (index) {
                        //最后两项固定是汇总数量和金额
                        7 -> CommonUtils.formatMoneyScale(summary[titles[index]], BillUtils.scale)
                        8 -> if (isCanViewAmount()) CommonUtils.formatMoneyScale(summary[titles[index]], BillUtils.amountScale) else "***"
                        else -> if (index in 9..selectedColumns.size) {
                            if (index % 2 == 1)
                                CommonUtils.formatMoneyScale(summary[titles[index]], BillUtils.scale)
                            else if (isCanViewAmount()) CommonUtils.formatMoneyScale(summary[titles[index]], BillUtils.amountScale) else "***"
                        } else ""
                    }
                    array.put(summaryIndex, value)
                }
                summaryIndex += 1
            }
        }
        with(adapter as TableAdapter) { updateFooter(array, footerCount) }
    }

    override fun isSummaryColumn(position: Int): Boolean {
        // Positions count data cells after the two title columns, so positions 5, 7 and 8 map to
        // columns 7, 9 and 10.
        return (position + 2) in intArrayOf(7, 9, 10)
    }
    override fun showTotalCount() {
        super.showTotalCount()
        pullRefreshEnabled = true
        pullLoadEnabled = false
    }
    override fun loadData() {
        val parameters = arrayOf(
            startDate,
            pageNo,
            endDate,
            pageSize,
            branchId2,
            1,
            1,
            0,
            filterFlags.sliceArray(0..2)
                .mapIndexed { index, b -> if (b) (index + 1).toString() + "," else "" }.joinToString("") + 0,
            spCode,
            goodsName,
            sjCode,
            "",
            "",
            "",
            "",
            barCode,
            queryType,
            if (filterFlags.sliceArray(2..3).last()) 1 else 0
            ,BaseApplication.getUserID()
        )
        val obs =
            dataCapture.querySqlDataWithParams(sqlId = 149, params = ParamsRequestBody(*parameters))
        obs.map(responseHandler).subscribe(
                { response ->
                    val maps = response.toMapList()
                    // Columns must be rebuilt before the header and rows are set, because both
                    // index into titles and selectedColumns.
                    initColumns(maps)
                    (getCachedView(R.id.containlist) as XListView).adapter = adapter
                    setAdapterTitles(adapter as TableAdapter)
                    adapter.addAll(maps)
                    updateTotalLabel(summary)
                    // The page counter advances only after a successful response, so a failed
                    // request is retried with the same page.
                    pageNo++
                },
                { throwable ->
                    (getCachedView(R.id.containlist) as XListView).run {
                        stopLoadMore()
                        stopRefresh()
                    }
                    DialogUtils.showErrorToast(context, throwable)
                },
                {
                    (getCachedView(R.id.containlist) as XListView).run {
                        stopLoadMore()
                        stopRefresh()
                    }
                }
        ).bindToLife(lifecycle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        selectedColumns = booleanArrayOf()
        titles = arrayOf()
        // 以位掩码保存勾选列
        var config = 0L
        selectedColumns.indices.asSequence().filter { selectedColumns[it] }.forEach { config = config or (1L shl it) }
        PreferenceHelper.putUserValue(
            requireContext(),
            StatisticListFragment::class.java.simpleName + "config",
            config
        )
        // The cached views belong to the destroyed view hierarchy, so they are dropped and will be
        // looked up again in the next view.
        clearViewCache()
    }

    override fun onExtraHook() {
        DialogUtils.showMultiChoiceDialog(
            context,
            arrayOf("停用", "停购", "停销", "显示无销售记录机构"),
            filterFlags.copyOf(),
            object : DialogUtils.OnMultiChoiceConfirm {
                override fun onChoicesConfirmed(
                    selectedFlags: BooleanArray,
                    cancel: Boolean
                ) {
                    if (cancel) return
                    selectedFlags.forEachIndexed { index, b ->
                        this@StatisticListFragment.filterFlags[index] = b
                    }
                    // Confirmed flags only take effect in the next loadData parameters, which is
                    // why the data is reset and reloaded here.
                    resetAndLoad()
                }
            },
            true
        )
    }

    override fun <T : DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(
        holder: T,
        position: Int,
        isCanViewAmount: Boolean
    ) {
        val row = adapter.getItem(position) ?: return
        with(holder as TableAdapter.RowHolder) {
            var label = cellLayout.getChildAt(0) as TextView
            // Every visible cell is forced to a fifth of the viewport width. Setting the width
            // only when it differs avoids needless layout passes on recycled rows.
            val width = (adapter as TableAdapter).viewportWidth / 5
            var dataIndex = 0
            titles.indices.forEach { index ->
                var label2: TextView? = null
                if (selectedColumns[index]) {
                    // 前两列在标题列中，其余在数据列中
                    if (dataIndex < 2) {
                        label2 = titleColumn.getChildAt(dataIndex) as? TextView
                    } else {
                        label2 = cellLayout.getChildAt(dataIndex - 2) as? TextView
                    }
                    // A missing cell is created from the first data cell, so a row grows to as
                    // many cells as there are selected columns.
                    if (label2 == null) label2 = adapter.addLimitTextView(cellLayout, label)

                    label2.visibility = View.VISIBLE

                    label2.text = when (index) {
                        // Column 2 reads the row key 助记码 instead of its own title. Column 4 shows
                        // 是 only for a true value, and the parity rule for scale and masking
                        // applies from column 8 on.
                        2 -> row["助记码"]
                        4 -> if (CommonUtils.isTrue(row[titles[index]]))
                            "是"
                        else ""
                        else -> if (index >= 8)
                            if (index % 2 == 1)
                                CommonUtils.formatMoneyScale(row[titles[index]], BillUtils.scale)
                            else if (isCanViewAmount)
                                CommonUtils.formatMoneyScale(row[titles[index]], BillUtils.amountScale)
                            else "***"
                        else
                            row[titles[index]]
                    }
                    dataIndex++

                    if (label2.width != width) {
                        label2.setWidth(width)
                    }
                }

            }

            // 隐藏多余的数据列
            val myPositions = (dataIndex - 2)..titles.lastIndex
            // Cells left over from rows bound with more columns are hidden. getChildAt returns
            // null past the last child, and the null check skips those positions.
            myPositions.map { cellLayout.getChildAt(it) }.forEach { it?.visibility = View.GONE }
        }
    }
    // 停用、停购、停销、显示无销售记录机构的勾选状态
    private var filterFlags =  booleanArrayOf(false, false, false, false)
    private fun initColumns(maps: List<Map<String, String>>) {

        // An empty response leaves the previous titles and selection unchanged.
        if (maps.isNotEmpty()) {
            var columns = arrayOf(
                "商品编码",
                "单位",
                "速记码",
                "别名",
                "停用",
                "商品名称",
                "转换率",
                "合计数量",
                "合计金额"//汇总
            )

            titles = columns
            val buffer = mutableListOf<String>()
            val buffer1 = mutableListOf<String>()
            buffer.addAll(titles)
            // Extra columns come only from the keys of the first row that end in the quantity or
            // amount suffix, sorted and placed after the nine fixed titles.
            maps[0].forEach { (t, u) ->
                if (t.endsWith("（数量）")) buffer1.add(t)
                if (t.endsWith("（金额）")) buffer1.add(t)
            }
            buffer1.sort()
            buffer.addAll(buffer1)
            columns = buffer.toTypedArray()
            titles = columns
            // Every column is selected again after each load, and the array size always matches
            // the new titles.
            selectedColumns = BooleanArray(titles.size) { true }

        }
    }


    /**
     * 设置AdapterTitle
     *
     * @param adapter 适配器
     */
    override fun setAdapterTitles(adapter: TableAdapter) {
        val pTitles: MutableList<String> = mutableListOf()
        // The header lists only the selected titles, in title order, matching the cells filled in
        // bindRowDetails.
        titles.forEachIndexed { index, value ->
            if (selectedColumns[index]) {
                pTitles.add(value)
            }
        }

        adapter.updateHeader(pTitles.toTypedArray())
    }

}
