/*
 * Shows a paged goods sales ranking table, filled by server query 131 using the report's date,
 * branch, partner, stock, department, staff and user filters plus flags from two dialogs.
 * onEmptyHook edits five option flags and onExtraHook sets a filter type and text, and both lead
 * to a reload. In each response, the last row is a totals row that feeds summary and the table
 * footer; the other rows are appended to the adapter and drawn by bindRowDetails. titles fixes the
 * column order. The first two selected columns go into a row's title column and the rest into
 * cells, and the footer, formatting and masking rules are all keyed by title index.
 */
package fragments

import utils.CommonUtils
import adapters.DataAdapter
import adapters.TableAdapter
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import api.ParamsRequestBody
import api.bindToLife
import com.fensatra.t1fxzyb.activity.BaseApplication
import com.fensatra.t1fxzyb.activity.SalesHistory
import com.fensatra.light.R
import java.math.BigDecimal
import java.math.RoundingMode
import utils.BillUtils
import utils.DialogUtils
import views.XListView

class GoodsSalesRankingFragment : BaseFragment3() {
    /**
     * Index of the spinner choice from onExtraHook, sent with filterText as query parameters.
     */
    private var filterPosition: Int = 0
    /**
     * dateType and targetType are 1-based because loadArguments adds one to the bundle values, so
     * a missing key gives 1.
     */
    private var dateType: Int = 0
    private var targetType: Int = 0
    /**
     * Flags for the five onEmptyHook options, in dialog order, with only 只显示数量不为0商品 on by default.
     * Entries 3 and 4 are sent as 1 or 0, and entries 0 to 2 as a list of numbers.
     */
    private var columnChecked: BooleanArray = booleanArrayOf(false, false, false, false, true)
    /**
     * Title indices 9 to 11 (赠送金额, 毛利, 毛利率), which bindRowDetails masks unless the row is selected
     * and amounts may be viewed.
     */
    private val percentRange = 9..11
    private var filterText = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titles = arrayOf("商品名称", "商品编码", "规格", "型号", "数量", "赠送数量", "成本均价", "平均售价", "金额", "赠送金额", "毛利", "毛利率")
        // Every column starts shown, and updateTotalLabel and bindRowDetails walk this array in
        // step with titles.
        selectedColumns = BooleanArray(titles.size) { true }
    }

    override fun showTotalCount() {
        super.showTotalCount()
        // The count label is hidden only after super has filled it.
        requireView().findViewById<TextView>(com.fensatra.light.R.id.totalcount).visibility = View.GONE
    }

    override fun loadData() {
        // Parameters are added in a fixed order, so inserting one shifts every later parameter of
        // query 131.
        val p = arrayOf<Any?>(branchId,
            pageNo,
            startDate,
            endDate,
            partnerId,
            stockId,
            departId,
            staffId,
            BaseApplication.getUserID()).toMutableList()
        columnChecked.sliceArray(3..4).forEach {
            p.add(if (it) 1 else 0)
        }
        p.addAll(arrayOf(filterPosition, filterText))
        p.add(targetType)
        p.add(dateType)
        // 1-based numbers of the checked options, comma separated
        val arrColumn = columnChecked.sliceArray(0..2).mapIndexed { index, b ->
            if (b) {
                "${index + 1},"
            } else {
                ""
            }
        }.joinToString("").dropLast(1)
        // For flags true, false, true the join gives "1,3," and dropLast trims it to "1,3". With
        // none checked the string stays empty.
        p.add(arrColumn)
        p.add("")
        p.add(filterBills)
        p.add(pageSize)
        dataCapture.querySqlDataWithParams(sqlId = 131, params = ParamsRequestBody(p))
            .map(responseHandler)
            .subscribe({
                val data = it.toMapList().toMutableList()
                // The last row of each page holds the totals. It is taken out so it is not listed
                // as a product, and each of its values replaces the matching summary entry.
                val sumMap = data.removeAt(data.lastIndex) as Map<String, String>
                sumMap.entries.forEach { entry ->
                    summary[entry.key] = CommonUtils.parse(entry.value)
                }
                // pageNo advances only on success, so a failed page is requested again on the next
                // load.
                pageNo++
                adapter.setColumns(it.getKeywords())
                adapter.addAll(data)
                updateTotalLabel(summary)
            }, {
                // Both the error and completion paths stop the list's refresh and load-more
                // indicators.
                requireView().findViewById<XListView>(com.fensatra.light.R.id.containlist).stopLoadMore()
                requireView().findViewById<XListView>(com.fensatra.light.R.id.containlist).stopRefresh()
                DialogUtils.showErrorToast(context, it)
            }, {
                requireView().findViewById<XListView>(com.fensatra.light.R.id.containlist).stopLoadMore()
                requireView().findViewById<XListView>(com.fensatra.light.R.id.containlist).stopRefresh()
            }).bindToLife(lifecycle)
    }

    override fun loadArguments(bundle: Bundle) {
        super.loadArguments(bundle)
        dateType = bundle.getInt("dateType", 0) + 1
        targetType = bundle.getInt("targetType", 0) + 1
    }

    override fun updateTotalLabel(map: Map<String, BigDecimal>) {
        // The first two selected columns sit in the title column, so the footer has two fewer
        // cells than there are selected columns.
        val count = selectedColumns.count { it } - 2
        val arr = SparseArray<String>(count)
        var column = 0
        selectedColumns.forEachIndexed { i, b ->
            if (b) {
                // With all twelve columns shown, column equals i, so 数量 (i=4) lands in footer slot
                // 2 and 金额 (i=8) in slot 6, while 成本均价, 平均售价 and 毛利率 get an empty string.
                if (column >= 2) {
                    arr.put(column - 2, when {
                        // Gift amount and gross profit are masked unless both cost and amounts may
                        // be shown.
                        i in 9..10 -> {
                            if (isCanViewCost() && isCanViewAmount()) {
                                CommonUtils.formatMoneyDefault(map[titles[i]])
                            } else {
                                "***"
                            }
                        }
                        // The 金额 total is formatted with no permission check, unlike 赠送金额 and 毛利.
                        i == 8 -> {
                            CommonUtils.formatMoneyDefault(map[titles[i]])
                        }
                        i in 4..5 -> {
                            // Quantity totals use the price scale rather than the money default.
                            CommonUtils.formatMoneyScale(map[titles[i]], BillUtils.priceScale)
                        }
                        else -> {
                            ""
                        }
                    })
                }
                column++
            }
        }
        (adapter as TableAdapter).updateFooter(arr, count)
    }

    override fun openItem(position: Int) {
        // A null item ends the call without opening anything.
        val data = adapter.getItem(position) as Map<String, String>? ?: return
        // Opens the product's sales history with its ProdId, the current stock and partner
        // filters, and a title made of the product name plus 历史售价.
        startActivity(Intent(context, SalesHistory::class.java).apply {
            putExtra("商品ID", CommonUtils.toInt(data["ProdId"]))
            putExtra("title", BillUtils.toStringOrEmpty(data["商品名称"]) + "历史售价")
            putExtra("storeId", stockId)
            putExtra("partnerid", partnerId)
        })
    }

    override fun onEmptyHook() {
        DialogUtils.showMultiChoiceDialogWithDefaults(context,
            arrayOf("停用", "停购", "停销", "赠品计入销售成本", "只显示数量不为0商品"),
            columnChecked.copyOf(),
            object : DialogUtils.OnMultiChoiceConfirm {
                override fun onChoicesConfirmed(results: BooleanArray, clearSeleted: Boolean) {
                    // When clearSeleted is reported, the flags stay as they were and nothing
                    // reloads.
                    if (!clearSeleted) {
                        results.forEachIndexed { i, b ->
                            columnChecked[i] = b
                        }
                        resetAndLoad()
                    }
                }

            }, true)
    }

    override fun onExtraHook() {
        val extra = View.inflate(context, R.layout.listfilter, null)
        val textViewType = extra.findViewById<TextView>(R.id.textView)
        val etFilterText = extra.findViewById<TextView>(R.id.accountno)
        // The shared filter layout is switched from the order-name row to the order-type row.
        extra.findViewById<View>(R.id.ordername).visibility = View.GONE
        extra.findViewById<View>(R.id.ordertype).visibility = View.VISIBLE
        val spinner = extra.findViewById<Spinner>(R.id.spinner)
        spinner.adapter = ArrayAdapter(requireContext(),
            R.layout.spinneritem,
            R.id.textView,
            resources.getStringArray(R.array.goods_sales_ranking_filter))
        extra.findViewById<TextView>(R.id.textView3).text = "过滤类型"
        textViewType.text = "过滤内容"
        AlertDialog.Builder(context!!).apply {
            setView(extra)
            setNegativeButton(R.string.cancle, null)
            // Values are read only on confirm, and resetting to page 1 with an empty adapter makes
            // the new filter start a fresh list.
            setPositiveButton(R.string.confirm) { _, _ ->
                filterPosition = spinner.selectedItemPosition
                filterText = etFilterText.text.toString()
                pageNo = 1
                adapter.clear()
                loadData()
            }
            show()
        }
    }

    override fun <T : DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(viewHolder: T, position: Int, isSelected: Boolean) {
        viewHolder as TableAdapter.RowHolder
        val data = adapter.getItem(position) as Map<String, String>? ?: return
        // The first cell is the template for any cells that addLimitTextView adds.
        val model = viewHolder.cellLayout.getChildAt(0) as TextView
        // Each cell is one fifth of the adapter's screen width.
        val sceenWidth = (adapter as TableAdapter).screenWidth / 5

        var index = 0
        // 单个表格宽度
        for (p in titles.indices) {
            if (selectedColumns[p]) {
                // The first two shown columns fill the title column and the rest fill the cells. A
                // missing cell is created through addLimitTextView.
                val child = if (index < 2) {
                    viewHolder.titleColumn.getChildAt(index)
                } else {
                    viewHolder.cellLayout.getChildAt(index - 2)
                } as? TextView ?: adapter.addLimitTextView(viewHolder.cellLayout, model)
                index++

                child.visibility = View.VISIBLE

                when (p) {
                    in 4..5 -> {
                        child.text = CommonUtils.formatMoneyScale(data[titles[p]], BillUtils.priceScale)
                    }
                    // 成本均价 needs both a selected row and amount permission, whereas 平均售价 and 金额
                    // below need only a selected row.
                    6 -> {
                        child.text = if (isSelected && isCanViewAmount()) CommonUtils.formatMoneyScale(data[titles[p]], BillUtils.scale) else "***"
                    }
                    7 -> {
                        child.text = if (isSelected) CommonUtils.formatMoneyScale(data[titles[p]], BillUtils.scale) else "***"
                    }
                    8 -> {
                        child.text = if (isSelected) CommonUtils.formatMoneyDefault(data[titles[p]]) else "***"
                    }
                    in percentRange -> {
                        // 赠送金额, 毛利 and 毛利率 use the same rule as 成本均价.
                        child.text = if (isSelected && isCanViewAmount()) CommonUtils.formatMoneyDefault(data[titles[p]]) else "***"
                    }
                    else -> {
                        child.text = data[titles[p]]
                    }
                }

                // The width is set only when it differs, which avoids resetting it on every bind.
                if (child.width != sceenWidth) {
                    child.width = sceenWidth
                }
            }
        }
        // Cells left over from a row that showed more columns are hidden. When fewer than two
        // columns are shown the range starts below zero, getChildAt returns null there, and ?.
        // skips those indices.
        for (i in index - 2..titles.lastIndex) {
            viewHolder.cellLayout.getChildAt(i)?.visibility = View.GONE
        }
    }

    /**
     * column is a cell index two behind the title index, so cells 2 and 3 (数量 and 赠送数量 when all
     * columns are shown) are summed.
     */
    override fun isSummaryColumn(column: Int) = column + 2 in 4..5

    override fun accumulateTotals(list: List<Map<String, String>>) {
        super.accumulateTotals(list)
        list.forEach {
            (it as MutableMap<String, String>)["毛利率"] = CommonUtils.parse(it["毛利率"]).setScale(2, RoundingMode.HALF_UP).toPlainString()
        }
    }

    override fun setAdapterTitles(adapter: TableAdapter) {
        // Only 毛利率 contains 率, so its header becomes 毛利率(%), while the data keys in titles keep
        // the plain name.
        adapter.setColumns(titles.map { if (it.contains("率")) "$it(%)" else it }.toTypedArray())
    }
}
