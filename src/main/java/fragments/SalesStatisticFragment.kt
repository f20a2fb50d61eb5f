/*
 * Paged sales statistics table with a totals footer. onCreate defines seventeen column titles, all
 * selected, and loadArguments adds branchid and filterBills to the inherited filters. loadData
 * sends the filters and paging to query 93, appends the rows, advances pageNo and redraws the
 * footer from summary, the map accumulateTotals adds into. In updateTotalLabel and bindRowDetails
 * the first two selected columns are title columns, and each later selected column maps to cell
 * slot start - 2.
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
import utils.DialogUtils
import utils.CommonUtils
import utils.BillUtils.priceScale
import utils.BillUtils.scale
import views.XListView

class SalesStatisticFragment :BaseFragment3(){
    private var branchId3 = ""
    private val summaryColumns = arrayOf("数量","赠送数量","金额","销售成本","毛利")

    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        titles = arrayOf("单据日期", "单据编号", "单据类型", "往来单位", "仓库","商品名称","商品编码","规格","型号","数量", "赠送数量", "单价", "折后单价", "折扣", "金额", "销售成本","毛利")
        val size = titles.size
        val temp = BooleanArray(size)
        for (i in 0 until size)
            temp[i] = true
        selectedColumns = temp
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onExtraHook() {
        BillSearchFragment2().apply {
            arguments = this@SalesStatisticFragment.arguments
            show(childFragmentManager, "search")
        }
    }

    override fun loadArguments(bundle: Bundle) {
        super.loadArguments(bundle)
        branchId3 = bundle.getString("branchid", "")
        filterBills = bundle.getString("filterBills", "")
    }

    override fun loadData() {
        // Values are sent as an ordered list, so adding or moving one shifts every later
        // parameter.
        val params = ArrayList<Any?>().apply {
            add(orderNo)
            add(goodsId)
            add(partnerId)
            add(stockId)
            add(staffId)
            add(startDate)
            add(endDate)
            add(BaseApplication.getUserID())
            add(pageSize)
            add(pageNo)
            add(trayId)
            add(departId)
            add(branchId3)
            add(filterBills)
        }
        dataCapture.querySqlDataWithParams(sqlId = 93, params = ParamsRequestBody(params))
            .map(responseHandler)
            .subscribe( {
                adapter.addAll(it.toMapList() as List<Map<String, String>>)
                // pageNo advances only after a successful page, so the next load after a failure
                // asks for the same page.
                pageNo++
                updateTotalLabel(summary)
                requireView().findViewById<XListView>(R.id.containlist).stopRefresh()
                requireView().findViewById<XListView>(R.id.containlist).stopLoadMore()
            },{
                DialogUtils.showErrorToast(context, it)
                requireView().findViewById<XListView>(R.id.containlist).stopRefresh()
                requireView().findViewById<XListView>(R.id.containlist).stopLoadMore()
            })
            .bindToLife(this.lifecycle)
    }

    override fun accumulateTotals(list: List<Map<String, String>>) {
        val setArray = summary
        for (item in list) {
            for (it in item) {
                // Only the five summed columns are totalled; other fields such as unit price or
                // discount are skipped.
                if(it.key in summaryColumns) {
                    val current = CommonUtils.toBigDecimal(setArray[it.key])
                    // The running total is written back into summary, the map loadData passes to
                    // updateTotalLabel.
                    setArray[it.key] = CommonUtils.parse(it.value) + current
                }
            }
        }
    }

    override fun updateTotalLabel(map: Map<String, BigDecimal>) {
        // Footer width is the number of selected columns minus the two title columns; with all
        // seventeen selected it is 15.
        val size = selectedColumns.map { if(it)1 else 0 }.sum() - 2
        val replaceHead = SparseArray<String?>(size)
        var start = 0
        //取出数量需要精度控制的位置
        for ((n, checked) in selectedColumns.withIndex()) {
            if (checked) {
                // The first two selected columns sit in the fixed title column and get no footer
                // cell.
                if (start < 2) {
                    start++
                    continue
                }
                val default ="***"
                val maybeEmpty = when (n) {
                    // Quantity and free quantity are always shown. Amount, cost and profit show
                    // *** without the matching permission, and all other columns leave a blank
                    // footer cell.
                    9, 10 -> CommonUtils.formatMoneyScale(map[titles[n]], priceScale)
                    14 -> if (isCanViewAmount()) CommonUtils.formatMoneyDefault(map[titles[n]]) else default
                    15, 16 -> if (isCanViewCost()) CommonUtils.formatMoneyDefault(map[titles[n]]) else default
                    else -> ""
                }
                replaceHead.put(start - 2, maybeEmpty)
                start++
            }
        }
        val tableAdapter = (adapter as TableAdapter)
        tableAdapter.updateFooter(replaceHead, size)
    }

    override fun <T: DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(viewHolder: T, position: Int, permission: Boolean) {
        val entity = adapter.getItem(position) ?: return
        viewHolder as TableAdapter.RowHolder
        var start = 0
        val textView = viewHolder.cellLayout.getChildAt(0) as TextView
        val dpWidth = (adapter as TableAdapter).getScreenWidth() / 5
        for (n in 0..titles.lastIndex) {
            if (selectedColumns[n]) {
                val target = if (start < 2)
                    viewHolder.titleColumn.getChildAt(start)
                else
                    viewHolder.cellLayout.getChildAt(start - 2)
                // When the holder has fewer cells than selected columns, addLimitTextView supplies
                // a new cell from the cell layout and the first cell.
                val temp = target as? TextView ?: adapter.addLimitTextView(viewHolder.cellLayout, textView)
                temp.visibility = View.VISIBLE
                val default ="***"
                temp.text = when (n) {
                    9, 10 -> CommonUtils.formatMoneyScale(entity[titles[n]], priceScale)
                    // Unit price, discounted price and amount depend on the permission argument,
                    // while cost and profit depend on isCanViewCost.
                    11, 12 -> if (permission) CommonUtils.formatMoneyScale(entity[titles[n]], scale) else default
                    14 -> if (permission) CommonUtils.formatMoneyDefault(entity[titles[n]]) else default
                    15, 16 -> if (isCanViewCost()) CommonUtils.formatMoneyDefault(entity[titles[n]]) else default
                    else -> entity[titles[n]]
                }
                if (temp.width != dpWidth)
                    temp.width = dpWidth
                ++start
            }
        }
        // Cells from the first unused slot onward are hidden, so a reused holder that showed more
        // columns before hides the extras; getChildAt returns null past the last child.
        for (index in (start - 2..titles.lastIndex))
            viewHolder.cellLayout.getChildAt(index)?.visibility = View.GONE
    }
}
