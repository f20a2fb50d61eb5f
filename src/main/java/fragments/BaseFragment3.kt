package fragments

import utils.PreferenceHelper
import utils.CommonUtils
import adapters.DataAdapter
import adapters.TableAdapter
import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.light.R as AppR
import com.fensatra.t1fxzyb.activity.BaseApplication
import entry.SqlDataResponse
import java.math.BigDecimal
import utils.BillUtils
import utils.DialogUtils
import views.XListView

open class BaseFragment3 : BaseListFragment2() {

    /**
     * Activity orientation captured in onCreate and restored in onDestroyView, so the landscape
     * forced by showTotalCount does not outlive this view.
     */
    private var originalOrientation = 0
    /**
     * Column names in display order. They are also the keys looked up in each row map and in
     * summary, and the index-based branches in updateTotalLabel and bindRowDetails refer to their
     * positions.
     */
    protected var titles: Array<String> = arrayOf(
        "单据编码",
        "单据日期",
        "单据时间",
        "单位名称",
        "经手人",
        "单据状态",
        "执行情况",
        "订单数量",
        "已执行数量",
        "合计金额",
        "折后金额",
        "已执行金额",
        "已回款金额",
        "未回款金额",
        "已执行金额毛利",
        "已执行金额毛利率",
        "订单成交率",
        "摘要",
        "附加说明"
    )

    private val choiceTitles: Array<String> by lazy {
        resources.getStringArray(R.array.cs_dd_track_status)
    }
    /**
     * One flag per title, all shown by default. It is persisted as a bit mask in which bit i
     * stands for column i.
     */
    protected var selectedColumns = BooleanArray(titles.size) { true }
    /**
     * One flag per status in choiceTitles. It is only allocated in showTotalCount, so
     * loadSelection and onExtraHook depend on that having run first.
     */
    private lateinit var choices: BooleanArray
    /**
     * Status filter sent with each list request, one '0' or '1' per status starting from status 0.
     */
    private lateinit var billStatus: String
    protected var scrollEnabled = true
    /**
     * Running totals keyed by column name, filled by accumulateTotals and read by
     * updateTotalLabel.
     */
    val summary = mutableMapOf<String, BigDecimal>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        originalOrientation = activity!!.requestedOrientation
    }

    override fun onDestroyView() {
        super.onDestroyView()
        activity!!.requestedOrientation = originalOrientation
        // Packs the selection into a Long. With only columns 0, 1 and 3 selected, the stored value
        // is binary 1011 = 11, and the 19 columns fit well within 64 bits.
        var bits = 0L
        selectedColumns.forEachIndexed { i, selected ->
            if (selected) bits = bits or (1L shl i)
        }
        PreferenceHelper.putUserValue(
            requireContext(),
            this@BaseFragment3.javaClass.simpleName + "config",
            bits
        )
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun showTotalCount() {
        // ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE is 0, so landscape is forced only when the
        // saved orientation is something else.
        if (originalOrientation.takeIf { it != 0 } != null) {
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        showActionView = true
        showSecAction = true
        actionResId = R.drawable.ic_settings_white_48dp
        showVane = true
        pullRefreshEnabled = false
        requireView().findViewById<LinearLayout>(AppR.id.SearchLayout).visibility = View.GONE
        requireView().findViewById<TextView>(AppR.id.totalcount).visibility = View.GONE

        // Fresh all-false flags. loadSelection then sets the ones named by the "status" argument,
        // which is why it must follow this line.
        choices = BooleanArray(choiceTitles.size)
        // 恢复用户状态配置
        loadSelection()
        this.setAdapterTitles(adapter as TableAdapter)
        this.updateTotalLabel(summary)
    }

    /**
     * Throws with the user-facing message when the response is empty. Otherwise it adds the
     * response's rows to summary and passes the response through unchanged.
     */
    val responseHandler: (SqlDataResponse) -> SqlDataResponse = { response ->
        if (response.isEmpty()) {
            throw IllegalStateException("没有找到符合条件的条目数据")
        }
        accumulateTotals(response.toMapList())
        response
    }

    override fun loadData() {
        // Positional request arguments. Their order is what the receiving query expects, and
        // billStatus must already be set by loadSelection or onExtraHook.
        val params = arrayOf(
            132,
            pageSize,
            pageNo,
            startDate,
            endDate,
            partnerId,
            staffId,
            billStatus,
            BaseApplication.getUserID()
        ).asList()
        // Only a non-empty page advances pageNo, so an empty reply leaves the next request on the
        // same page.
        val delegate = buildResponseListener({ data, columns ->
            if (!BillUtils.isEmptyValue(data)) {
                pageNo++
                adapter.let {
                    it.setColumns(columns)
                    it.addAll(data)
                    // Totals are rebuilt from every item the adapter now holds rather than added
                    // to, so a page is never counted twice.
                    summary.clear()
                    accumulateTotals(it.items)
                    this.updateTotalLabel(summary)
                }
            }
        })
        dataCapture.requestList(delegate, params)
    }

    /**
     * Clearing before super.resetAndLoad blanks the footer totals before the first page of the new
     * query arrives.
     */
    override fun resetAndLoad() {
        summary.clear()
        updateTotalLabel(summary)
        super.resetAndLoad()
    }

    protected open fun loadSelection() {
        // The default (1 shl 7) - 1 = 127 sets the seven lowest bits, selecting statuses 0 to 6.
        var bits: Long = arguments?.getLong("status", (1 shl 7) - 1L) ?: 127L
        // 拼接所有执行状态配置字符串
        billStatus = buildString {
            var bit = 0
            while (bits > 0L) {
                if (bits and 1L == 1L) {
                    append("1");choices[bit] = true
                } else append("0")
                bits = bits ushr 1
                bit++
            }
        }
        // 恢复用户状态配置
        var bits2: Long =
            PreferenceHelper.getUserValue(requireContext(), this.javaClass.simpleName + "config", 0L)
        // A stored 0 keeps the all-true default. Any other value replaces the whole selection, and
        // bits past the last title end the method.
        if (bits2 > 0L) {
            selectedColumns.fill(false)
            var i = 0
            while (bits2 > 0L) {
                if (i >= selectedColumns.size) {
                    return
                }
                selectedColumns[i] = bits2 and 1L == 1L
                bits2 = bits2 ushr 1
                i++
            }
        }
    }

    /**
     * Builds footer texts for the scrolling part only. Unselected columns take no key, so the keys
     * stay contiguous.
     */
    override fun updateTotalLabel(summary: Map<String, BigDecimal>) {
        val scrollColumns = SparseArray<String>()
        // With columns 0, 1, 2 and 7 selected, column 2 gets key 0 and column 7 gets key 1.
        var shown = 0
        titles.forEachIndexed { index, t ->
            val str = when (index) {
                // Title indexes 7 and 8 are the two quantity columns, formatted with the price
                // scale. 9 to 13 use the default money format, and 14 and 15 are masked unless the
                // user may view both amounts and cost. Every other column has an empty footer.
                0 + 7, 1 + 7 -> {
                    CommonUtils.formatMoneyScale(summary[t], BillUtils.priceScale)
                }

                2 + 7, 3 + 7, 4 + 7, 5 + 7, 6 + 7 -> {
                    CommonUtils.formatMoneyDefault(summary[t])
                }

                7 + 7, 8 + 7 -> {
                    if (isCanViewAmount() && isCanViewCost()) {
                        CommonUtils.formatMoneyDefault(summary[t])
                    } else {
                        "***"
                    }
                }

                else -> ""
            }
            // 前两列为固定列，其余放入滚动列
            if (selectedColumns[index]) {
                // The first two shown columns are fixed, so footer keys are shown positions less 2.
                if (shown > 1) {
                    scrollColumns.put(shown - 2, str)
                }
                shown++
            }
        }
        // 仅更新滚动列
        (adapter as TableAdapter).updateFooter(scrollColumns, titles.size - 2)
    }

    override fun createAdapter(): DataAdapter<Map<String, String>> {
        val adapter = object : TableAdapter(context) {
            override fun onRowClick(position: Int) {
                openItem(position)
            }

            override fun bindRow(holder: TableAdapter.RowHolder, position: Int) {
                bindRowDetails<TableAdapter.RowHolder>(holder, position, isCanViewAmount())
            }

            // After the default footer update, this rewrites cells only when the table scrolls.
            // Each scroll child position is mapped back to a title index, and only positions that
            // isSummaryColumn accepts take the text stored under that position.
            override fun updateFooter(summary: SparseArray<String>?, columns: Int) {
                super.updateFooter(summary, columns)
                if (scrollEnabled) {
                    val table = footerView.findViewById<LinearLayout>(R.id.scrolllayout)
                    (0 until minOf(table.childCount, columns))
                        .filter { isSummaryColumn(titleScrollIndex(it)) }.forEach {
                            (table.getChildAt(it) as TextView).text = summary?.get(it)
                        }
                }
            }
        }
        // Clears the list padding and draws a semi-transparent gray divider about 1dp thick; the
        // density is truncated to whole pixels, so 2.75 gives 2.
        requireView().findViewById<XListView>(AppR.id.containlist).setPadding(0, 0, 0, 0)
        requireView().findViewById<XListView>(AppR.id.containlist).divider =
            ColorDrawable(0x88CCCCCC.toInt())
        requireView().findViewById<XListView>(AppR.id.containlist).dividerHeight =
            resources.displayMetrics.density.toInt()
        // The local adapter shadows the fragment's property, so the list view, header and
        // listeners are set on the instance being returned.
        adapter.attachListView(requireView().findViewById<XListView>(AppR.id.containlist), scrollEnabled)
        setAdapterTitles(adapter)
        return adapter
    }

    /**
     * Column chooser. It works on a copy, so a dismissed dialog leaves selectedColumns untouched;
     * a confirmed, non-reset choice re-renders the header, footer and rows in that order.
     */
    override fun onEmptyHook() {
        DialogUtils.showMultiChoiceDialogMin(
            context, titles, selectedColumns.copyOf(), { choices, isReset ->
                if (!isReset) {
                    choices.forEachIndexed { i, choice ->
                        selectedColumns[i] = choice
                    }
                    setAdapterTitles(adapter as TableAdapter)
                    updateTotalLabel(summary)
                    adapter.notifyDataSetChanged()
                }
            }, false, 2
        )
    }

    /**
     * Status chooser. A confirmed, non-reset choice rewrites billStatus with one character per
     * status (true, false, true gives "101"), then resetAndLoad restarts with cleared totals.
     */
    override fun onExtraHook() {
        DialogUtils.showMultiChoiceDialogWithDefaults(
            context,
            choiceTitles,
            choices.copyOf(),
            { choices, isReset ->
                if (!isReset) {
                    choices.forEachIndexed { i, choice ->
                        this.choices[i] = choice
                    }
                    billStatus =
                        this.choices.joinToString(separator = "") { if (it) "1" else "0" }
                    resetAndLoad()
                }
            },
            true
        )
    }

    protected open fun setAdapterTitles(adapter: TableAdapter) {
        // Keeps the selected titles in order. Titles containing 率 get a "(%)" suffix, so 订单成交率
        // becomes 订单成交率(%), and a title 备注 is shown as 附加说明.
        val displayTitles = titles.filterIndexed { index, _ -> selectedColumns[index] }
            .map { if (it.contains("率")) "$it(%)" else if (it == "备注") "附加说明" else it }
        adapter.updateHeader(displayTitles.toTypedArray())
    }

    /**
     * Adds into summary every field whose key names a quantity, amount or gross profit but not a
     * rate. So 已执行金额毛利 is summed, while 已执行金额毛利率 and 订单成交率 are not.
     */
    protected open fun accumulateTotals(data: List<Map<String, String>>) {
        data.forEach { record ->
            record.forEach { (k, v) ->
                if ((k.contains("数量") || k.contains("金额") || k.contains("毛利")) && !k.contains("率")) {
                    val previous = CommonUtils.parse(summary[k])
                    val current = CommonUtils.parse(v)
                    summary[k] = (previous + current)
                }
            }
        }
    }

    /**
     * Maps a scroll-area position back to its title index less 2 by counting selected columns
     * until the shown count equals position + 2. With all columns selected, position 5 returns 5;
     * with column 2 hidden, it returns 6. It returns -1 when too few columns are selected.
     */
    protected fun titleScrollIndex(position: Int): Int {
        var shown = 0
        selectedColumns.forEachIndexed { i, selected ->
            if (selected) {
                if (shown == position + 2) return i - 2
                shown++
            }
        }
        return -1
    }

    /**
     * True only when index + 2 is 7 or 8, meaning the title index from titleScrollIndex names one
     * of the two quantity columns. A -1 from that method gives false.
     */
    protected open fun isSummaryColumn(index: Int): Boolean {
        return 0 + 7 <= index + 2 && 1 + 7 >= index + 2
    }

    override fun openItem(position: Int) {}

    override fun <T : DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(
        holder: T,
        rowNum: Int,
        showAmount: Boolean
    ) {
        // Fills the row's cells in title order: the first two selected columns go into titleColumn
        // and the rest into cellLayout at their shown position less 2. Afterwards, cells from the
        // first unused position on are hidden, so a reused row shows no stale cells.
        adapter.getItem(rowNum)?.run {
            holder as TableAdapter.RowHolder
            val cellLayout = holder.cellLayout
            with(cellLayout.getChildAt(0) as TextView) {
                var index = 0
                // Every cell gets a fifth of the screen width, so 1080 px gives 216 px. The width
                // is only assigned when it differs.
                var cols = (adapter as TableAdapter).getScreenWidth() / 5
                (0..titles.lastIndex).forEach { date ->
                    if (selectedColumns[date]) {
                        var item = when {
                            index < 2 -> holder.titleColumn.getChildAt(index)
                            else -> cellLayout.getChildAt(index - 2)
                        } as? TextView
                        // Missing cells are created using the first cell of cellLayout as a
                        // template, so the layout grows to fit the selection.
                        if (item == null) {
                            item = adapter.addLimitTextView(cellLayout, this)
                        }
                        item.visibility = View.VISIBLE
                        // Title indexes 9 to 13 show money only when showAmount is true, and 14
                        // and 15 also need cost permission. Every other column shows the row's raw
                        // value for that title.
                        item.text = when (date) {
                            9, 10, 11, 12, 13 ->
                                when {
                                    !showAmount -> "***"
                                    else -> CommonUtils.formatMoneyDefault(get(titles[date]))
                                }

                            14, 15 -> {
                                if (isCanViewCost() && showAmount)
                                    CommonUtils.formatMoneyDefault(get(titles[date]))
                                else
                                    "***"
                            }

                            else -> get(titles[date])
                        }
                        index++
                        if (item.width != cols) {
                            item.width = cols
                        }
                    }
                }
                (index - 2..titles.lastIndex).map { cellLayout.getChildAt(it) }
                    .forEach { it?.visibility = View.GONE }
            }
        }
    }
}
