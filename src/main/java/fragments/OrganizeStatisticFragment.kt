/*
 * Shows a paged table of goods statistics per organization, loaded through SQL query 144 using
 * filters from the fragment arguments and three multi-choice flags. loadData sends the request,
 * adds each page's rows except the last one to the adapter, and refreshes the footer from summary.
 * bindRowDetails fills only the selected columns of each row and masks amount columns when amounts
 * may not be viewed. onExtraHook lets the user change the flags and then reloads. Tapping a row
 * opens BillStatisticFragment2 with that goods id and the current filters.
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
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import entry.SqlDataResponse
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.math.BigDecimal
import utils.BillUtils
import utils.CommonUtils
import utils.DialogUtils
import views.XListView

class OrganizeStatisticFragment : BaseFragment3() {

    private var organizeIdFh = 0
    private var organizeIdYh = 0
    private var goodsName = ""
    private var spCode = ""
    private var sjCode = ""
    /**
     * One flag per option in the onExtraHook dialog, in the same order; loadData sends them as
     * positions 1 to 3.
     */
    private var choiceFlags = booleanArrayOf(false, false, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each title is both a column header and the key read from a row map; the index sets used
        // below refer to these positions, so reordering the array would break them.
        titles = arrayOf(
            "商品编码", "商品名称", "要货数量", "确认数量", "发货数量", "收货数量",
            "发货退货数量", "发货退货金额", "收货退货数量", "收货退货金额",
            "速记码", "单位", "规格", "型号", "产地", "条码",
            "要货金额", "确认金额", "发货金额", "收货金额"
        )
        // Every column starts out selected.
        val selected = BooleanArray(titles.size) { true }
        selectedColumns = selected

    }

    override fun showTotalCount() {
        super.showTotalCount()
        // The summary footer is shown.
        scrollEnabled = true
    }

    override fun loadData() {
        // 1-based positions of the checked flags, always terminated by 0
        val temp = choiceFlags.copyOfRange(0, 3)
        val sb = StringBuilder()
        for ((i, flag) in temp.withIndex()) {
            if (flag) sb.append("${i + 1},")
        }
        // Example: flags true, false, true give "1,3," then "1,3" then "1,3,0"; all false gives
        // "0".
        if (sb.isNotEmpty()) sb.deleteCharAt(sb.lastIndex)
        if (sb.isNotEmpty()) sb.append(",0") else sb.append("0")

        // The request parameters are positional, so their order must match what query 144 expects.
        val observable = dataCapture.querySqlDataWithParams(sqlId = 144, params = ParamsRequestBody(
                pageSize, pageNo, startDate, endDate, goodsName,
                sjCode, spCode, "", organizeIdYh, organizeIdFh,
                staffId, departId, 1, goodsId, sb, BaseApplication.getUserID()
            ))
            .map(responseHandler)
            .subscribe(
                Consumer<SqlDataResponse> {
                    it.toMapList().apply {
                        // The last map of each page is left out of the table rows.
                        adapter.addAll(this.subList(0, this.size - 1))
                    }
                    updateTotalLabel(summary)
                    // pageNo only moves forward on success, so a failed load asks for the same
                    // page again.
                    pageNo++
                },
                Consumer {
                    // On error, both the load-more and refresh indicators are stopped before the
                    // toast is shown.
                    requireView().findViewById<XListView>(R.id.containlist).stopLoadMore()
                    requireView().findViewById<XListView>(R.id.containlist).stopRefresh()
                    DialogUtils.showErrorToast(context, it)
                },
                Action {
                    requireView().findViewById<XListView>(R.id.containlist).stopLoadMore()
                    requireView().findViewById<XListView>(R.id.containlist).stopRefresh()
                }
            )
        observable.bindToLife(lifecycle)
    }

    override fun loadArguments(bundle: Bundle) {
        super.loadArguments(bundle)
        // Missing keys fall back to an empty string before being converted to ints.
        organizeIdFh = CommonUtils.toInt(bundle.getString("organizeid_fh", ""))
        organizeIdYh = CommonUtils.toInt(bundle.getString("organizeid_yh", ""))
        goodsName = bundle.getString("goodsname", "")
        spCode = bundle.getString("spcode", "")
        sjCode = bundle.getString("sjcod", "")
    }


    override fun updateTotalLabel(map: Map<String, BigDecimal>) {
        // The footer gets one cell per visible column after the two fixed ones. For example, with
        // all 20 columns selected, count is 18, and title index 2 fills footer slot 0.
        val count = selectedColumns.count { it } - 2
        val arrayData = SparseArray<String>(count)
        var visibleCount = 0
        selectedColumns.forEachIndexed { i, value ->
            if (value) {
                // the first two visible columns are fixed and have no footer cell
                if (visibleCount >= 2) {
                    // Quantity columns are formatted using the price scale.
                    if (i in intArrayOf(
                            2, 3, 4, 5, 6, 8
                        )
                    ) {
                        arrayData.put(
                            visibleCount - 2,
                            CommonUtils.formatMoneyScale(map[titles[i]], BillUtils.priceScale)
                        )
                    } else if (i in intArrayOf(
                            7, 9, 16, 17, 18, 19
                        )
                    ) {
                        arrayData.put(
                            visibleCount - 2,
                            if (isCanViewAmount()) CommonUtils.formatMoneyDefault(map[titles[i]]) else "***"
                        )
                    } else {
                        // Other visible columns get an empty cell so the footer stays lined up
                        // with the table.
                        arrayData.put(visibleCount - 2, "")
                    }
                }
                visibleCount++
            }
        }
        (adapter as TableAdapter).updateFooter(arrayData, count)
    }

    override fun openItem(pov: Int) {
        // A position without an item opens nothing.
        val map = adapter.getItem(pov) ?: return
        Bundle().apply {
            putInt("goodsid", CommonUtils.toInt(map["s_ID"]))
            putInt(
                "organizeid_fh", organizeIdFh
            )
            putInt(
                "organizeid_yh", organizeIdYh
            )
            putString("startdate", startDate)
            putString("enddate", endDate)
            putInt("staffid", staffId)
            putInt("departid", departId)
            putString("title", "机构要货明细统计")
        }.let {
            val fragment = BillStatisticFragment2().apply { arguments = it }
            (activity as BaseFragmentActivity).showFragment(fragment)
        }
    }

    /**
     * For example, column 0 maps to title index 2, a quantity column. The mapping uses raw title
     * indices and ignores which columns are hidden.
     */
    override fun isSummaryColumn(column: Int): Boolean {
        // column is counted after the two fixed columns
        return column + 2 in intArrayOf(
            2, 3, 4, 5, 6, 8
        )
    }

    override fun onExtraHook() {
        // The dialog edits a copy, so choiceFlags only change when the user confirms.
        DialogUtils.showMultiChoiceDialogWithDefaults(
            context,
            arrayOf("停用", "停购", "停销"),
            choiceFlags.copyOf(),
            object : DialogUtils.OnMultiChoiceConfirm {
                override fun onChoicesConfirmed(
                    selected: BooleanArray, isCancelled: Boolean
                ) {
                    // On cancel, the flags stay as they were and nothing reloads.
                    if (!isCancelled) {
                        for ((i, value) in selected.withIndex()) {
                            choiceFlags[i] = value
                        }
                        resetAndLoad()
                    }
                }
            },
            true
        )

    }

    override fun <T : DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(
        holder: T, position: Int, isCanViewAmount: Boolean
    ) {
        val map = adapter.getItem(position) ?: return
        val viewHolder = holder as TableAdapter.RowHolder
        // The first cell serves as the template whenever a missing cell has to be created.
        val titleText = viewHolder.cellLayout.getChildAt(0) as TextView
        // Every cell is one fifth of the screen width wide.
        val fixedWidth = (adapter as TableAdapter).screenWidth / 5
        var visibleCount = 0
        for (i in titles.indices) {
            if (selectedColumns[i]) {
                // The first two visible columns go into titleColumn; later ones go into
                // cellLayout, shifted down by 2. If the child is missing or is not a TextView, a
                // new cell is added.
                val textView = (if (visibleCount < 2) {
                    viewHolder.titleColumn.getChildAt(visibleCount)
                } else {
                    viewHolder.cellLayout.getChildAt(visibleCount - 2)
                }) as? TextView ?: adapter.addLimitTextView(viewHolder.cellLayout, titleText)
                textView.visibility = View.VISIBLE
                textView.text =
                    if (i in intArrayOf(7, 9, 16, 17, 18, 19)) {
                        if (isCanViewAmount) CommonUtils.formatMoneyDefault(map[titles[i]]) else "***"
                    } else {
                        map[titles[i]]
                    }
                if (textView.width != fixedWidth) textView.width = fixedWidth
                visibleCount++
            }
        }
        // Cells from here onward are hidden, so columns deselected since the view was last bound
        // don't keep showing old text. For example, 5 visible columns use cells 0 to 2, so hiding
        // starts at cell 3; getChildAt past the last child gives null, hence the safe call.
        val startRemoveIndex = visibleCount - 2
        for (index in startRemoveIndex..titles.lastIndex) {
            viewHolder.cellLayout.getChildAt(index)?.visibility = View.GONE

        }
    }

    override fun accumulateTotals(list: List<Map<String, String>>) {
        summary.apply {
            list.forEach { map ->
                map.forEach {
                    // Only quantity, amount and gross-profit keys are added up; each value is
                    // added to the running total in summary for that key.
                    if (it.key.contains("数量") || it.key.contains("金额") || it.key.contains("毛利")) {
                        put(
                            it.key,
                            CommonUtils.toBigDecimal(get(it.key)).add(CommonUtils.parse(it.value))
                        )
                    }
                }
            }
        }


    }
}
