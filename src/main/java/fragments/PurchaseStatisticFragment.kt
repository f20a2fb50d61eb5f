/*
 * Shows a per-staff purchase statistics table with selectable columns and a bill-type filter.
 * loadData requests a page whose last row is a totals row; that row goes into summary and is
 * rendered as the table footer. selectedColumns, edited through onEmptyHook, decides which titles
 * appear. selectedBills and pageNumber, edited through onExtraHook, feed the request. Among the
 * visible columns, the first two go into the holder's titleColumn and the rest into cellLayout.
 * showTotalCount must run before loading so selectedBillNames is filled from the arguments.
 * openItem opens BillStatisticFragment3 with the same dates and bill types.
 */
package fragments

import adapters.DataAdapter
import adapters.TableAdapter
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseApplication
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import java.math.BigDecimal
import utils.BillUtils
import utils.CommonUtils
import utils.DialogUtils

/**
 * 采购统计
 */
class PurchaseStatisticFragment : BaseFragment3() {

    /**
     * Sent with each request: 1 when the "显示停用" choice is checked, 0 otherwise.
     */
    private var pageNumber = 1
    /**
     * Five flags aligned with billTypeNames: indexes 0–3 are bill types, index 4 is the "显示停用"
     * option.
     */
    private var selectedBills = BooleanArray(5){true}
    /**
     * Comma-joined values from BillUtils.getBillTypeMap for the checked bill types, sent as a
     * request parameter.
     */
    private var selectedBillNames = ""
    private val billTypeNames = arrayOf("进货单", "进货退货单",  "进货换货单","受托结算单", "显示停用")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titles = arrayOf("职员编码",
            "职员名称",
            "进货次数",
            "入库数量",
            "入库金额",
            "进货数量",
            "进货均价",
            "进货金额",
            "含税均价",
            "价税合计",
            "获赠数量",
            "获赠金额",
            "税额",
            "成本均价",
            "成本金额",
            "速记码"
        )
        // Columns 0–11 start visible, 12 of the 16 titles; "税额", "成本均价", "成本金额" and "速记码" start
        // hidden.
        val selectedColumns = BooleanArray(titles.size){ it <= 11 }
        this.selectedColumns = selectedColumns
    }


    override fun showTotalCount() {
        super.showTotalCount()
        showActionView = true
        showSecAction = true
        actionResId = R.drawable.main_settings
        secActionResId = R.drawable.filter
        // Bill types passed by the caller win; otherwise the current first four flags are used.
        // The array needs at least four entries for the copy below.
        val billTypes = arguments?.getBooleanArray("billTypes")?:selectedBills.take(4).toBooleanArray()
        // Only the four bill-type flags are overwritten; the "显示停用" flag at index 4 is kept.
        System.arraycopy(billTypes, 0, selectedBills, 0,4)
        // For flags true,false,true,false this gives map["进货单"] + "," + map["进货换货单"]. The trailing
        // comma is dropped, and no checked type gives "".
        selectedBillNames = StringBuilder().also { builder->
            billTypes.forEachIndexed{i,b->
                if (b){
                    builder.append(BillUtils.getBillTypeMap()[billTypeNames[i]]).append(',')
                }
            }
        }.let { if (it.isEmpty()) "" else it.deleteCharAt(it.lastIndex).toString() }
    }


    override fun openItem(position: Int) {
        val item = adapter.getItem(position) as Map<String, String>?
        item?:return
        val billStatisticFragment3 = BillStatisticFragment3()
        val args = Bundle()
        // All incoming arguments are carried over first, so the caller's other filters reach the
        // detail screen. Dates, bill types, title and staff id are then overridden.
        args.putAll(arguments)
        args.putString("startdate", startDate)
        args.putString("enddate", endDate)
        // Only the four bill-type flags are passed; the "显示停用" flag is not.
        args.putBooleanArray("billTypes", selectedBills.take(4).toBooleanArray())
        args.putString("title", item["职员名称"] + "采购统计明细")
        args.putInt("staffid", CommonUtils.toInt(item["职员ID"]))
        billStatisticFragment3.setArguments(args)
        (activity as? BaseFragmentActivity)?.showFragment(billStatisticFragment3)
    }


    override fun loadData() {
        dataCapture.requestList(buildResponseListener { list, _ ->
                // 最后一行是合计数据
                val extra = list.removeAt(list.lastIndex)
                val data = summary
                val entries = extra.entries
                entries.forEach {
                    data[it.key] = CommonUtils.toBigDecimal(it.value)
                }
                adapter.addAll(list)
                updateTotalLabel(summary)
                pageNo++
            },
            mutableListOf(192,
                pageSize,
                pageNo,
                startDate,
                endDate,
                goodsId,
                stockId,
                partnerId,
                departId,
                0,
                0,
                0,
                staffId,
                pageNumber,
                selectedBillNames,
                view?.findViewById<AutoCompleteTextView>(com.fensatra.light.R.id.search_text)?.text?.toString()?:"",
                BaseApplication.getUserID()))
    }

    override fun updateTotalLabel(data: Map<String, BigDecimal>) {
        // Counts the selected columns minus the two held in titleColumn. With the default 12
        // visible this gives 10 footer cells.
        val count = selectedColumns.fold(0){ acc: Int, b: Boolean -> if (b) acc+1 else acc}-2
        val footers = SparseArray<String>(count)
        var col = 0
        selectedColumns.forEachIndexed{index,value->
            if (value){
                // col counts the visible columns seen so far. The first two have no footer, so
                // footer slot col - 2 lines up with the cellLayout cell index. By default, title
                // index 2 maps to footer slot 0.
                if (col>=2){
                    // Quantity and received-amount totals use priceScale. Money totals become
                    // "***" without cost permission, and tax needs amount permission. The
                    // average-price columns (6, 8, 13) and text columns get an empty footer.
                    val footer = when(index){
                        2,3,5 ->{
                            CommonUtils.formatMoneyScale(data[titles[index]], BillUtils.priceScale)
                        }
                        4,7,9,11,14 -> {
                            if(isCanViewCost()) CommonUtils.formatMoneyDefault(data[titles[index]])  else "***"
                        }
                        12 -> {
                            if(isCanViewAmount()) CommonUtils.formatMoneyDefault(data[titles[index]]) else "***"
                        }
                        10 -> {
                            CommonUtils.formatMoneyScale(data[titles[index]], BillUtils.priceScale)
                        }
                        else -> ""
                    }
                    footers.put(col - 2, footer)
                }
                col ++
            }
        }
        (adapter as TableAdapter).updateFooter(footers, count)
    }

    override fun onEmptyHook() {
        // The dialog edits a copy, so cancelling leaves selectedColumns unchanged. On confirm, the
        // header, footer and rows are redrawn in that order.
        DialogUtils.showMultiChoiceDialogMin(context, titles,
            selectedColumns.copyOf(), object : DialogUtils.OnMultiChoiceConfirm {
                override fun onChoicesConfirmed(choices: BooleanArray, isCancel: Boolean) {
                    if (!isCancel) {
                        for (i in choices.indices) {
                            selectedColumns[i] = choices[i]
                        }
                        setAdapterTitles(adapter as TableAdapter)
                        updateTotalLabel(summary)
                        adapter.notifyDataSetChanged()
                    }
                }
            }, false, 2)
    }

    override fun onExtraHook() {
        val billNames = billTypeNames
        DialogUtils.showMultiChoiceDialogWithDefaults(context, billNames,
            selectedBills.copyOf(), object : DialogUtils.OnMultiChoiceConfirm {
                override fun onChoicesConfirmed(choices: BooleanArray, isCancel: Boolean) {
                    if (!isCancel) {
                        // Only the first four choices build the bill names; the fifth only sets
                        // pageNumber.
                        choices.take(4).mapIndexed{index,value-> if (value){
                            billTypeNames[index]
                        }else{
                            null
                        }
                        }.filterNotNull().fold(StringBuilder()) { builder, s ->
                            builder.append(BillUtils.getBillTypeMap()[s]).append(',')
                        }.apply {
                            // With at least one type checked, the trailing comma is stripped and
                            // all five choices are adopted. With none checked, the first four
                            // flags are reset to true while the names sent stay empty.
                            if (isNotEmpty()){
                                deleteCharAt(lastIndex)
                                selectedBills = choices.copyOf()
                            }else{
                                // 未选择任何单据类型时恢复为全选
                                selectedBills.fill(true,0,4)
                            }
                            selectedBillNames = toString()
                            pageNumber = if(choices[4]) 1 else 0
                            // Reloads from the first page with the new filter.
                            resetAndLoad()
                        }
                    }
                }
            },true)

    }

    override fun setAdapterTitles(adapter: TableAdapter) {
        // Keeps the visible titles in their original order; their positions line up with how
        // bindRowDetails places cells.
        val titles = titles.foldIndexed(arrayListOf<String>()) { index, folder, s ->
            if (selectedColumns[index]) folder += s
            return@foldIndexed folder
        }.toTypedArray()
        adapter.updateHeader(titles)
    }

    override fun <T : DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(
        holder: T,
        position: Int,
        adjustHeight: Boolean
    ) {
        // Assumes the holder is a TableAdapter.RowHolder; the cast throws otherwise.
        holder as TableAdapter.RowHolder
        val item = adapter.getItem(position) as Map<String, String>?
        item?:return
        // The first cell serves as the template when extra cells must be added.
        val cloneView = holder.cellLayout.getChildAt(0) as TextView
        // Every cell is forced to a fifth of the adapter's screen width.
        val maxWidth = (adapter as TableAdapter).screenWidth / 5
        var col = 0
        for (i in titles.indices) {
            if (selectedColumns[i]) {
                var view: TextView? = if (col < 2) {
                    // 前两列在titleColumn中,其余列在cellLayout中
                    holder.titleColumn.getChildAt(col) as? TextView
                } else {
                    holder.cellLayout.getChildAt(col - 2) as? TextView
                }
                // Cells are created on demand by cloning the template, so a row grows when more
                // columns are selected.
                if (view == null) {
                    view = adapter.addLimitTextView(holder.cellLayout, cloneView)
                }
                col++
                view.visibility = View.VISIBLE
                // Per-index formatting. Indexes 2, 3, 5 and 10 use priceScale. Money and
                // average-price columns show "***" without cost permission, and column 12 needs
                // amount permission. Text columns are shown raw.
                val text = when(i){
                    2,3,5,10 -> CommonUtils.formatMoneyScale(item[titles[i]], BillUtils.priceScale)
                    4,7,9,11,14 ->{ if(isCanViewCost()) CommonUtils.formatMoneyDefault(item[titles[i]]) else "***"}
                    6,8,13 ->{ if(isCanViewCost()) CommonUtils.formatMoneyScale(item[titles[i]], BillUtils.scale) else "***"}
                    12 ->{ if(isCanViewAmount()) CommonUtils.formatMoneyDefault(item[titles[i]]) else "***"}
                    else -> item[titles[i]]
                }
                view.text = text
                // Width is assigned only when it differs from maxWidth.
                if (view.width != maxWidth) {
                    view.width = maxWidth
                }
            }
        }
        // 隐藏未使用的单元格
        (col - 2..titles.lastIndex).map { holder.cellLayout.getChildAt(it) }.forEach {
            // Hides cellLayout cells from col - 2 through titles.lastIndex. Indexes past the
            // existing children yield null from getChildAt and are skipped. With 12 visible
            // columns, cells 10–15 are hidden.
            it?.visibility = View.GONE
        }
    }


}
