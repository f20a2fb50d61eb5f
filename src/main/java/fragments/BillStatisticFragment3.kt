package fragments

import utils.CommonUtils
import utils.BillUtils
import adapters.TableAdapter
import adapters.DataAdapter
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseApplication
import java.math.BigDecimal
import utils.DialogUtils
class BillStatisticFragment3 : BaseFragment3() {

    /**
     * Only the first four entries are bill types mapped to codes; index 4 is a flag that sets
     * includeAdjustments.
     */
    private val billTypeNames = arrayOf("进货单", "进货退货单", "进货换货单", "受托结算单", "显示红冲")
    /**
     * All five options start checked.
     */
    private var billTypeChecked = BooleanArray(5) { true }

    private var selectedBillTypes: String = ""
    private var includeAdjustments = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titles = arrayOf(
            "单据日期",
            "单据编号",
            "商品编码",
            "商品名称",
            "单价",
            "数量",
            "单据数量",
            "折后金额",
            "往来单位名称",
            "仓库名称",
            "货位名称",
            "往来单位编码",
            "商品基本单位",
            "单位数量",
            "换算比率",
            "单据摘要",
            "单据备注",
            "单据单位",
            "商品规格",
            "商品型号",
            "商品备注",
            "仓库编码"
        )

        // By default only the first twelve columns (indices 0 to 11) are shown.
        selectedColumns = BooleanArray(titles.size) { it <= 11 }
    }

    override fun showTotalCount() {
        super.showTotalCount()
        showActionView = true
        showSecAction = true
        actionResId = R.drawable.main_settings
        secActionResId = R.drawable.filter

        // The argument array must hold at least four flags, because four are copied into
        // billTypeChecked.
        val billTypes = arguments?.getBooleanArray("billTypes")
            ?: billTypeChecked.take(4).toBooleanArray()
        System.arraycopy(billTypes, 0, billTypeChecked, 0, 4)

        // Joins the code of each checked type and drops the trailing comma, e.g. types 0 and 2
        // give "c0,c2".
        selectedBillTypes = StringBuilder().apply {
            billTypes.forEachIndexed { idx, checked ->
                if (checked) {
                    append(BillUtils.getBillTypeMap()[billTypeNames[idx]])
                    append(',')
                }
            }
        }.let { if (it.isEmpty()) "" else it.deleteCharAt(it.lastIndex).toString() }
    }

    override fun loadData() {
        dataCapture.requestList(
            buildResponseListener { data, _ ->
                // the last row carries the column totals
                val summaryMap = data.removeAt(data.lastIndex)
                summaryMap.entries.forEach {
                    summary[it.key] = CommonUtils.parse(it.value)
                }
                adapter.addAll(data)
                updateTotalLabel(summary)
                // Advanced only after a page arrives, so the next load requests the following
                // page.
                pageNo++
            }, mutableListOf(
                193, pageSize, pageNo,
                startDate, endDate, staffId, goodsId,
                stockId, departId, 0, 0, partnerId,
                0, 0, selectedBillTypes,
                if (includeAdjustments) "-2,-1,0" else "0",
                BaseApplication.getUserID()
            )
        )
    }

    override fun updateTotalLabel(summaryMap: Map<String, BigDecimal>) {
        // The first two selected columns sit in the fixed title column and have no footer cell,
        // e.g. 12 selected give 10 footer cells.
        val columnCount = selectedColumns.count { it } - 2
        val totalIndices = SparseArray<String>(columnCount)
        var totalIndex = 0
        selectedColumns.forEachIndexed { i, select ->
            if (select) {
                if (totalIndex >= 2) {
                    totalIndices.put(
                        totalIndex - 2, when (i) {
                            // i is the position in titles, not among the selected columns. Only
                            // columns 5, 6 and 7 get totals; the others stay blank.
                            5, 6 -> CommonUtils.formatMoneyScale(summaryMap[titles[i]], BillUtils.priceScale)
                            7 -> if (isCanViewAmount()) CommonUtils.formatMoneyDefault(summaryMap[titles[i]]) else "***"
                            else -> ""
                        }
                    )
                }
                totalIndex++
            }
        }
        (adapter as TableAdapter).updateFooter(
            totalIndices, columnCount
        )
    }

    override fun onEmptyHook() {
        // The dialog edits a copy, so cancelling leaves selectedColumns untouched.
        DialogUtils.showMultiChoiceDialogMin(context, titles,
            selectedColumns.copyOf(), { selected, cancelled ->
                if (!cancelled) {
                    selected.forEachIndexed { i, b ->
                        selectedColumns[i] = b
                    }
                    // The header, footer and rows are all refreshed, so they stay aligned to the
                    // new selection.
                    setAdapterTitles(adapter as TableAdapter)
                    updateTotalLabel(summary)
                    adapter.notifyDataSetChanged()
                }
            }, false, 2)
    }

    override fun onExtraHook() {
        DialogUtils.showMultiChoiceDialogWithDefaults(context,
            billTypeNames, billTypeChecked.copyOf(), { selected, cancelled ->
                if (!cancelled) {
                    billTypeChecked = selected.copyOf()
                    val selectedTypes = buildString {
                        selected.take(4).forEachIndexed { i, b ->
                            if (b) {
                                append(BillUtils.getBillTypeMap()[billTypeNames[i]])
                                append(',')
                            }
                        }
                    }
                    // If none of the first four types is chosen, all four are checked again and an
                    // empty type filter is sent.
                    if (selectedTypes.isNotEmpty()) {
                        billTypeChecked = selected.copyOf()
                        selectedBillTypes = selectedTypes.dropLast(1)
                    } else {
                        billTypeChecked.fill(true, 0, 4)
                        selectedBillTypes = ""
                    }
                    // The adjustment flag is applied whether or not any type was chosen.
                    includeAdjustments = selected[4]
                    resetAndLoad()
                }
            }, true
        )
    }

    override fun setAdapterTitles(adapter: TableAdapter) {
        adapter.updateHeader(titles
            .filterIndexed { i, _ -> selectedColumns[i] }.toTypedArray())
    }

    override fun <T : DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(
        viewHolder: T, index: Int, isFling: Boolean
    ) {
        val rowHolder = viewHolder as TableAdapter.RowHolder
        val item = adapter.getItem(index) ?: return
        // The first cell is the template for cells created on demand.
        val contentParent = rowHolder.cellLayout.getChildAt(0) as TextView
        val width = (adapter as TableAdapter).screenWidth / 5
        var m = 0
        titles.indices.filter { selectedColumns[it] }.forEach { i ->
            val content = (if (m < 2) rowHolder.titleColumn.getChildAt(m) else rowHolder.cellLayout.getChildAt(
                m - 2
            )) as? TextView ?: adapter.addLimitTextView(
                rowHolder.cellLayout, contentParent
            )
            m++
            content.visibility = View.VISIBLE
            content.text = when (i) {
                // Column 4 uses BillUtils.scale; columns 4 and 7 are masked when amounts are
                // hidden.
                4 -> if (isCanViewAmount()) CommonUtils.formatMoneyScale(item[titles[i]], BillUtils.scale) else "***"
                5, 6 -> CommonUtils.formatMoneyScale(item[titles[i]], BillUtils.priceScale)
                7 -> if (isCanViewAmount()) CommonUtils.formatMoneyDefault(item[titles[i]]) else "***"
                else -> item[titles[i]]
            }
            // Width is reassigned only when it differs, so recycled cells already at width are
            // left alone.
            if (content.width != width) {
                content.width = width
            }
        }
        ((m - 2)..titles.lastIndex).forEach {
            rowHolder.cellLayout.getChildAt(it)?.visibility = View.GONE
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
