/*
 * Shows a paged table of shipment detail rows, with per-column totals in a footer. onCreate sets
 * the 34 column titles and marks all of them visible. loadArguments sets the target and date
 * filters, and loadData queries SQL 146 and appends each page. Row binding and footer building
 * walk selectedColumns the same way: the first two visible columns go to the fixed title column
 * and the rest to the scrolling cells. Money and cost columns show "***" unless the viewer's
 * permissions allow them.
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
import java.math.BigDecimal
import utils.BillUtils
import utils.CommonUtils
import utils.DialogUtils
import views.XListView

class ShipmentDetailStatFragment() : BaseFragment3() {
    /**
     * Sent as the third query parameter; defaults to 0.
     */
    private var targetType: Int = 0
    /**
     * Stored one higher than the argument, as set in loadArguments.
     */
    private var dateType: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titles = arrayOf(
            "审核日期",
            "单据日期",
            "单据编号",
            "仓库货位",
            "标记",
            "单据类型",
            "往来机构名称",
            "仓库名称",
            "商品名称",
            "数量",
            "单位",
            "单位换算率",
            "单据数量",
            "单据单位",
            "单据价格",
            "换算比率",
            "折扣(%)",
            "赠送数量",
            "赠送成本金额",
            "赠送折后金额",
            "成本金额",
            "折后金额",
            "单价",
            "零售价",
            "折后单价",
            "含税单价",
            "含税金额",
            "税额",
            "折前金额",
            "成本单价",
            "毛利",
            "毛利率%",
            "单据摘要",
            "单据附加说明"
        )
        // Starts with every column visible, one flag per title.
        val checks = BooleanArray(titles.size)
        for (i in checks.indices){
            checks[i]=true
        }
        selectedColumns = checks
    }
    override fun <T : DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(
        viewHolder: T,
        position: Int,
        hide: Boolean
    ) {
        // Positions with no item are left unbound.
        val item = adapter.getItem(position) ?: return
        val row = viewHolder as TableAdapter.RowHolder
        row.run {
            val layout = cellLayout
            var textIndex = 0
            // The first cell serves as the template for cells added by addLimitTextView.
            val heightShadowView =
                layout.getChildAt(0) as TextView
            // Each cell is one fifth of the screen width, so about five columns show at once.
            val width = (adapter as TableAdapter).screenWidth / 5
            selectedColumns.forEachIndexed { index, b ->
                if (b) {
                    // the first two visible columns live in the fixed title column
                    val label =
                        if (textIndex < 2) titleColumn.getChildAt(textIndex) as? TextView else cellLayout.getChildAt(
                            textIndex - 2
                        ) as? TextView
                    val textLabel =
                        label ?: adapter.addLimitTextView(cellLayout, heightShadowView)
                    textLabel.visibility = View.VISIBLE
                    // Indices refer to titles; for example 14 is "单据价格". A true hide flag shows
                    // the formatted value and false masks it.
                    textLabel.text = when (index) {
                        in intArrayOf(
                            14,
                            19,
                            21,
                            22,
                            23,
                            24,
                            25,
                            26,
                            27,
                            28 ) -> {
                            if (hide) CommonUtils.formatMoneyDefault(item[titles[index]]) else "***"
                        }
                        in intArrayOf(18, 20, 29, 30, 31)->{ if (hide&&isCanViewCost()) {
                            CommonUtils.formatMoneyDefault(item[titles[index]])
                        } else "***" }
                        else -> item[titles[index]]
                    }
                    textIndex += 1
                    if (width != textLabel.width)
                        textLabel.width = width
                }
                // At the last title, textIndex-2 is the first unused cell. With all 34 visible,
                // cells 0..31 are filled and 32..33 are hidden, clearing leftovers from earlier
                // bindings.
                if (index == titles.lastIndex) {
                    (textIndex - 2..titles.lastIndex).map { layout.getChildAt(it) }
                        .forEach { it?.visibility = View.GONE }
                    // Returns from bindRowDetails itself, because forEachIndexed and run are
                    // inline.
                    return
                }
            }
        }
    }

    override fun showTotalCount() {
        super.showTotalCount()
        // Once totals are shown, pull to refresh and load more are both turned off.
        pullRefreshEnabled = false
        pullLoadEnabled = false
    }

    override fun loadData() {
        // Parameters are positional; their order must match what query 146 expects.
        val data = dataCapture.querySqlDataWithParams(sqlId = 146, params = ParamsRequestBody(pageSize,
                pageNo,
                targetType,
                dateType,
                startDate,
                endDate,
                orderNo,
                1,
                branchId,
                stockId,
                "",
                departId,
                0,
                BaseApplication.getUserID(),
                staffId,
                -1,
                1,
                0,
                goodsId,
                "",
                "",
                "",
                trayId,
                0,
                BaseApplication.getUserID()))
        data.map (responseHandler).subscribe({response->
            val list=response.toMapList()
            // Adds every row except the last one; then the totals are refreshed and the next page
            // is requested.
            adapter.addAll(list.subList(0,list.lastIndex))
            updateTotalLabel(summary)
            pageNo+=1
        },{e->
            requireView().findViewById<XListView>(R.id.containlist).apply {
                stopRefresh()
                stopLoadMore()
            }
            DialogUtils.showErrorToast(context,e)
        },{
            requireView().findViewById<XListView>(R.id.containlist).apply {
                stopRefresh()
                stopLoadMore()
            }
        }).bindToLife(lifecycle)
    }

    override fun loadArguments(arguments: Bundle) {
        super.loadArguments(arguments)
        targetType=arguments.getInt("targetType",0)
        // For example, an argument of 0 is stored as 1.
        dateType =arguments.getInt("dateType",0)+1
    }

    override fun updateTotalLabel(totalMap: Map<String, BigDecimal>) {
        // Footer slots cover only the scrolling cells, so the two fixed columns are left out; with
        // all 34 visible, that gives 32.
        val columnCount=selectedColumns.filter { it }.size-2
        val sparseArray = SparseArray<String>(columnCount)
        var index=0
        var curIndex=0
        selectedColumns.forEachIndexed { i,c->
            if(c) {
                // Skips the first two visible columns; curIndex numbers the rest from 0. The
                // quantity columns 9, 12 and 17 use priceScale, amounts need isCanViewAmount, and
                // costs need cost permission as well.
                if(index>=2)
                sparseArray.put(curIndex++, when(i){
                    in intArrayOf(9,12,17)->CommonUtils.formatMoneyScale(totalMap[titles[i]],BillUtils.priceScale)
                    in intArrayOf(19,21,26,27,28)->if(isCanViewAmount()) CommonUtils.formatMoneyDefault(totalMap[titles[i]]) else "***"
                    in intArrayOf(18,20,30)-> if(isCanViewAmount()&&isCanViewCost()) CommonUtils.formatMoneyDefault(totalMap[titles[i]]) else "***"
                    else -> ""
                })
                index++
            }
        }
        (adapter as TableAdapter).updateFooter(sparseArray,columnCount)
    }

    override fun isSummaryColumn(col: Int): Boolean {
        // Adding 2 to col maps it back to a title index, the same offset the footer uses for the
        // two fixed columns.
        return intArrayOf(9,12,17).contains(col+2)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
