/*
 * Shows a paged per-partner statistics table of 29 columns, in which the user picks the visible
 * columns and two request flags from multi-choice dialogs. loadData sends the date range, paging,
 * search text, flags and arguments to dataCapture. Each reply appends rows, merges its last
 * element into summary and redraws the footer. The column choice in selectedColumns drives the
 * headers (setAdapterTitles), the row cells (bindRowDetails) and the footer (updateTotalLabel)
 * together. It is saved as a bitmask in onDestroyView and restored in loadSelection under a key
 * built from the runtime class name, so each subclass keeps its own choice.
 */
package fragments

import adapters.DataAdapter
import adapters.TableAdapter
import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseApplication
import java.math.BigDecimal
import utils.BillUtils
import utils.CommonUtils
import utils.DialogUtils
import utils.PreferenceHelper
import views.XListView

open class BasicStatisticFragment : BaseFragment3() {
    /**
     * Holds the "dateType" argument plus one, set in loadArguments and sent as the last-but-one
     * item of each request after the flags.
     */
    private var dateType = 0
    private var targetType = 0
    /**
     * One entry per optionNames item, sent as 0/1 in loadData and changed only when the
     * onEmptyHook dialog is confirmed.
     */
    protected val selectedFlags: BooleanArray = booleanArrayOf(false, false)

    protected var optionNames: Array<String> = arrayOf(
        "\u5305\u542b\u505c\u7528\u7684\u5f80\u6765\u5355\u4f4d",
        "\u8d60\u54c1\u662f\u5426\u8ba1\u5165\u6210\u672c"
    )

    // Cost columns, shown only when cost may be viewed
    protected var amountColumns: IntArray = intArrayOf(
        9,
        15,
        16,
        25
    )

    /**
     * Columns shown raw in bindRowDetails (codes, names and text fields), with no number
     * formatting.
     */
    protected var hiddenColumns: List<Int> = ((0..1).toList()) + (18..22).toList()
    /**
     * Ratio columns, formatted at BillUtils.priceScale in rows and footer, and the only columns
     * isSummaryColumn accepts.
     */
    protected var percentColumns: List<Int> = (6..8).toList() + 10

    override fun onCreate(data: Bundle?) {
        super.onCreate(data)
        val titleNames = arrayOf(
            "\u5f80\u6765\u5355\u4f4d\u7f16\u7801",  // 往来单位编码
            "\u5f80\u6765\u5355\u4f4d\u540d\u79f0",  // 往来单位名称
            "\u9500\u552e\u6bd4\u91cd",              // 销售比重
            "\u5229\u6da6\u6bd4\u91cd",              // 利润比重
            "\u4e00\u822c\u8d39\u7528",              // 一般费用
            "\u5176\u5b83\u6536\u5165",              // 其它收入
            "\u8d60\u9001\u6570\u91cf",              // 赠送数量
            "\u9500\u552e\u6570\u91cf",              // 销售数量
            "\u65e5\u9500\u91cf",                    // 日销量
            "\u8d60\u9001\u6210\u672c\u91d1\u989d",  // 赠送成本金额
            "\u9500\u552e\u6b21\u6570",              // 销售次数
            "\u8d60\u9001\u6298\u540e\u91d1\u989d",  // 赠送折后金额
            "\u9500\u552e\u91d1\u989d",              // 销售金额
            "\u7a0e\u989d",                          // 税额
            "\u4ef7\u7a0e\u5408\u8ba1",              // 价税合计
            "\u6bdb\u5229",                          // 毛利
            "\u6bdb\u5229\u7387",                    // 毛利率
            "\u6574\u5355\u4f18\u60e0\u989d",        // 整单优惠额
            "\u901f\u8bb0\u7801",                    // 速记码
            "\u522b\u540d",                          // 别名
            "\u8054\u7cfb\u4eba",                    // 联系人
            "\u8054\u7cfb\u7535\u8bdd",              // 联系电话
            "\u5730\u533a",                          // 地区
            "\u9500\u552e\u5747\u4ef7",              // 销售均价
            "\u6210\u672c\u5747\u4ef7",              // 成本均价
            "\u6210\u672c\u91d1\u989d",              // 成本金额
            "\u6298\u524d\u5747\u4ef7",              // 折前均价
            "\u6298\u524d\u91d1\u989d",              // 折前金额
            "\u6298\u540e\u91d1\u989d"               // 折后金额
        )

        // Only columns 0..16 start visible, so the columns from 17 onwards must be switched on in
        // onExtraHook or come from a saved mask.
        val showFlags = BooleanArray(29) { index -> index < 17 }

        titles = titleNames
        selectedColumns = showFlags
    }

    override fun onDestroyView() {
        super.onDestroyView()
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Bit i is set when column i is visible. For example, columns 0..16 visible give 2^17 - 1
        // = 131071, and 29 columns fit in one Long.
        var userPref = 0L
        for (i: Int in selectedColumns.indices.filter { selectedColumns[it] }) {
            userPref = userPref or (1L shl i)
        }

        PreferenceHelper.putUserValue(requireContext(), this::class.java.simpleName + "config", userPref)
    }

    override fun loadData() {
        val reqItems = mutableListOf<Any>(
            134,
            startDate, pageNo, view?.findViewById<AutoCompleteTextView>(R.id.search_text)?.text?.toString() ?: "",
            endDate, pageSize, stockId, goodsId
        )
        for (flag in selectedFlags) {
            reqItems.add(if (flag) 1 else 0)
        }
        // With two flags, lastIndex is 9, so the order becomes ..., goodsId, flag0, userID, flag1,
        // targetType, dateType, filterBills. The server reads items by position, so this order
        // must not change.
        reqItems.add(reqItems.lastIndex, BaseApplication.getUserID())  // inserted before the last flag
        reqItems.add(targetType)
        reqItems.add(dateType)
        reqItems.add(filterBills)
        val listener = buildResponseListener { list, _ ->
            list.removeAt(list.lastIndex).forEach { summary[it.key] = CommonUtils.parse(it.value) }
            adapter.addAll(list)
            pageNo += 1
            updateTotalLabel(summary)
        }
        dataCapture.requestList(listener, reqItems)
    }

    override fun loadSelection() {
        // A stored 0 means either no saved choice or every column hidden, and both cases keep the
        // defaults from onCreate.
        val userPref = PreferenceHelper.getUserValue(requireContext(), this::class.java.simpleName + "config", 0L)
        if (userPref > 0L) {
            selectedColumns.fill(false)
            var slot = 0
            var pref = userPref
            // Bits are unpacked lowest first into columns 0, 1, 2 and so on, and unpacking stops
            // at the array size, so extra high bits are ignored.
            while (pref > 0 && slot < selectedColumns.size) {
                val value = pref and 1L
                selectedColumns[slot] = value == 1L
                pref = pref ushr 1
                slot++
            }
        }
    }

    override fun updateTotalLabel(map: Map<String, BigDecimal>) {
        val visibleCount = selectedColumns.count { it }
        // The first two visible columns belong to the fixed title area and get no footer cell, so
        // keys start at 0 for the third visible column. For example, with columns 0..16 visible,
        // column 2 maps to key 0 and column 16 to key 14.
        val footerCells = SparseArray<String>(maxOf(visibleCount - 2, 0))
        var totalCol = 0
        var visIndex = 0

        for (isShown in selectedColumns) {
            val originalIndex = totalCol
            totalCol++
            if (!isShown) continue

            if (visIndex < 2) {
                visIndex++
                continue
            }

            val text: String = when {
                // The branches are tested in order, so cost columns need both the cost and the
                // amount permission. Other money columns need only the amount permission, and any
                // remaining non-ratio column shows an empty total.
                originalIndex in amountColumns -> {
                    if (isCanViewCost() && isCanViewAmount()) {
                        CommonUtils.formatMoneyDefault(map[titles[originalIndex]])
                    } else "***"
                }
                originalIndex in (4..5) + 9 + (11..15) + 17 + 25 + 27 + 28 -> {
                    if (isCanViewAmount()) CommonUtils.formatMoneyDefault(map[titles[originalIndex]]) else "***"
                }
                else -> {
                    if (originalIndex in percentColumns) {
                        CommonUtils.formatMoneyScale(map[titles[originalIndex]], BillUtils.priceScale)
                    } else ""
                }
            }

            // Every visible column past the first two fills its slot, even when empty, so that
            // visIndex - 2 stays in step with the scroll-area cell index.
            footerCells.put(visIndex - 2, text)
            visIndex++
        }

        (adapter as TableAdapter).updateFooter(footerCells, visibleCount - 2)
    }

    override fun isSummaryColumn(summaryIndex: Int): Boolean {
        // Adding 2 turns a scroll-area index back into a titles index, so only scroll indexes 4,
        // 5, 6 and 8 (columns 6, 7, 8 and 10) count.
        return (summaryIndex + 2) in percentColumns
    }

    override fun createAdapter(): DataAdapter<Map<String, String>> {
        val tableAdapter = object : TableAdapter(context) {
            override fun bindRow(holder: RowHolder, position: Int) {
                this@BasicStatisticFragment.bindRowDetails<RowHolder>(holder, position, showAmount)
            }

            override fun onRowClick(position: Int) {
                this@BasicStatisticFragment.openItem(position)
            }

            override fun updateFooter(cellTexts: SparseArray<String>?, startCol: Int) {
                super.updateFooter(cellTexts, startCol)

                // After the base footer is drawn, ratio cells are written again from cellTexts,
                // within the first startCol children only.
                val scrollContainer = footerView.findViewById<LinearLayout>(com.fensatra.light.R.id.scrolllayout)
                (0 until minOf(scrollContainer.childCount, startCol))
                    .filter { this@BasicStatisticFragment.isSummaryColumn(titleScrollIndex(it)) }
                    .forEach { colIndex ->
                        (scrollContainer.getChildAt(colIndex) as TextView).text = cellTexts?.get(colIndex)
                    }
            }
        }

        requireView().findViewById<XListView>(R.id.containlist).setPadding(0, 0, 0, 0)
        // The ARGB value has alpha 0x88, which gives a half-transparent light grey divider. Its
        // height is the density truncated to whole pixels, so 2.75 gives 2 px.
        requireView().findViewById<XListView>(R.id.containlist).setDivider(ColorDrawable(0x88CCCCCC.toInt()))
        requireView().findViewById<XListView>(R.id.containlist).dividerHeight = resources.displayMetrics.density.toInt()
        tableAdapter.attachListView(requireView().findViewById(R.id.containlist), true)

        return tableAdapter
    }

    override fun onEmptyHook() {
        DialogUtils.showMultiChoiceDialogWithDefaults(
            context,
            optionNames,
            selectedFlags.copyOf(),
            object : DialogUtils.OnMultiChoiceConfirm {
                override fun onChoicesConfirmed(selField: BooleanArray, isExcept: Boolean) {
                    if (!isExcept) {
                        for (i in selField.indices) {
                            selectedFlags[i] = selField[i]
                        }
                        resetAndLoad()
                    }
                }
            },
            true
        )
    }

    override fun onExtraHook() {
        val displayColumns = titles
            .map { if (it == "\u6298\u540e\u91d1\u989d") "\u6298\u6263\u91d1\u989d" else it } // 折后金额 -> 折扣金额
            .toTypedArray()

        DialogUtils.showMultiChoiceDialogWithDefaults(
            context,
            displayColumns,
            selectedColumns.copyOf(),
            object : DialogUtils.OnMultiChoiceConfirm {
                override fun onChoicesConfirmed(selFlags: BooleanArray, isExit: Boolean) {
                    if (!isExit) {
                        for (i in selFlags.indices) {
                            selectedColumns[i] = selFlags[i]
                        }
                        // The headers, footer and rows must all be rebuilt from the same new
                        // selectedColumns, or their cells would no longer line up.
                        setAdapterTitles(adapter as TableAdapter)
                        updateTotalLabel(summary)
                        adapter.notifyDataSetChanged()
                    }
                }
            },
            true
        )
    }

    override fun setAdapterTitles(adapter: TableAdapter) {
        val visibleNames = titles
            .filterIndexed { i, _ -> selectedColumns[i] }
            .map { name ->
                when {
                    // Columns 2, 3 and 16 get a "(%)" suffix in the header only, and titles keeps
                    // the plain names because row and summary lookups use them as keys.
                    name.contains("\u6bd4\u91cd") || "\u6bdb\u5229\u7387" == name -> "$name(%)" // 比重 / 毛利率
                    name == "\u6298\u540e\u91d1\u989d" -> "\u6298\u6263\u91d1\u989d"          // 折后金额 -> 折扣金额
                    else -> name
                }
            }
        adapter.setColumns(visibleNames.toTypedArray())
    }

    override fun loadArguments(arguments: Bundle) {
        super.loadArguments(arguments)
        // Adding one means a missing argument is sent as 1.
        dateType = arguments.getInt("dateType", 0) + 1
        targetType = arguments.getInt("targetType", 0) + 1
    }

    override fun <T : DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(
        holder: T, position: Int, showAmount: Boolean
    ) {
        // A missing row leaves the holder's previous contents in place.
        val row = adapter.getItem(position) ?: return
        val rowHolder = holder as TableAdapter.RowHolder
        val header = (rowHolder.cellLayout.getChildAt(0) as TextView)
        // Every data cell gets a fifth of the table's viewport, for example 216 px of a 1080 px
        // viewport.
        val colWidth = (adapter as TableAdapter).getViewportWidth() / 5

        var cellIdx = 0

        for (col in selectedColumns.indices) {
            if (!selectedColumns[col]) continue

            val cell = if (cellIdx < 2) {
                rowHolder.titleColumn.getChildAt(cellIdx) as? TextView
            } else {
                rowHolder.cellLayout.getChildAt(cellIdx - 2) as? TextView
            } ?: adapter.addLimitTextView(rowHolder.cellLayout, header)

            cell.visibility = View.VISIBLE
            val valueText: CharSequence?

            when {
                // The branch order decides the format: share columns 2 and 3 use 2 decimals, then
                // ratios, then cost columns (which need showAmount and cost permission), then raw
                // text, and every other column is money shown only with showAmount.
                col >= 2 && col <= 3 -> {
                    valueText = CommonUtils.formatMoneyScale(row[titles[col]], 2)
                }
                col in percentColumns -> {
                    valueText = CommonUtils.formatMoneyScale(row[titles[col]], BillUtils.priceScale)
                }
                col in amountColumns -> {
                    valueText = if (showAmount && isCanViewCost()) {
                        CommonUtils.formatMoneyScale(row[titles[col]], BillUtils.scale)
                    } else "***"
                }
                col in hiddenColumns -> {
                    valueText = row[titles[col]]
                }
                else -> {
                    valueText = if (showAmount) {
                        CommonUtils.formatMoneyScale(row[titles[col]], BillUtils.scale)
                    } else "***"
                }
            }

            cell.text = valueText

            // The width is set only when it differs, so recycled rows that already match are not
            // laid out again.
            if (cell.width != colWidth) {
                cell.width = colWidth
            }
            cellIdx++
        }

        // Cells left over from a row that showed more columns are hidden. For example, with 17
        // visible columns, cellLayout children from 15 onwards are set to GONE.
        for (v in (cellIdx - 2) until selectedColumns.size) {
            rowHolder.cellLayout.getChildAt(v)?.visibility = View.GONE
        }
    }

    /**
     * Row clicks reach here through onRowClick and do nothing in this class.
     */
    override fun openItem(selectedIndex: Int) {}
}
