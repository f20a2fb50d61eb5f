/*
 * Shows a table of order lines with fifteen columns, queried by date range, count and date types,
 * organization, goods, department and staff. loadData fetches query 151, and the footer totals the
 * two quantity columns and the discounted amount. The first two selected columns go to the row's
 * title column, so positions in the cell layout and footer are offset by two.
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
import utils.BillUtils
import utils.CommonUtils
import utils.DialogUtils

class OrderStatisticFragment : BaseFragment3() {
    private var organizeId=0
    private var countType=0
    private var dateType=0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titles=listOf("单据日期","单据编号","赠品","商品编码","商品名称","单价","单据数量","折后金额","机构编码","机构名称","商品基本单位","换算比率","销售数量",
                "单位数量","单据单位").toTypedArray()
        selectedColumns= BooleanArray(titles.size) {true}
    }

    override fun <T : DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(viewHolder: T, position: Int, amountVisible: Boolean) {
        adapter.getItem(position)?.let { mapDetail ->
            val rowHolder= viewHolder as TableAdapter.RowHolder
            val templateView=rowHolder.cellLayout.getChildAt(0) as TextView
            val colWidth=(adapter as TableAdapter).screenWidth/5
            var count=0
            for(i in titles.indices) {
                if(selectedColumns[i]) {
                    var view:TextView
                    view=if(count<2){
                        rowHolder.titleColumn.getChildAt(count) as? TextView
                                ?:adapter.addLimitTextView(rowHolder.cellLayout, templateView)
                    }else{
                        rowHolder.cellLayout.getChildAt(count-2) as? TextView
                                ?:adapter.addLimitTextView(rowHolder.cellLayout, templateView)
                    }
                    view.visibility=View.VISIBLE
                    // Column 7 is formatted, or masked as "***" without amount visibility. Column
                    // 2 shows 是 or 否 depending on CommonUtils.isTrue. All others show the raw
                    // value.
                    view.text=if(i==7) if(amountVisible) CommonUtils.formatMoneyDefault(mapDetail[titles[i]]) else "***"
                    else if(i==2) if(CommonUtils.isTrue(mapDetail[titles[i]])) "是" else "否" else mapDetail[titles[i]]
                    count++
                    if(view.width!=colWidth) view.width=colWidth
                }
            }
            // Hides unused cell children from position count-2 up; with all fifteen columns
            // selected, that means children 13 and 14.
            val layouts=((count-2)..titles.lastIndex).map{ rowHolder.cellLayout.getChildAt(it) }
            for(temp in layouts) temp?.visibility=View.GONE
        }
    }

    override fun showTotalCount() {
        super.showTotalCount()
        // Set after super so that both pull-to-refresh and load-more stay off for this table.
        this.pullRefreshEnabled = false
        this.pullLoadEnabled = false
    }

    override fun loadData() {
        dataCapture.querySqlDataWithParams(sqlId = 151, params = ParamsRequestBody(pageSize, pageNo,startDate,endDate,countType,dateType,
                organizeId,goodsId,departId,staffId,0,0,BaseApplication.getUserID()))
                .map(responseHandler)
                .subscribe({
                    it.toMapList().apply {
                        // Every row except the last goes to the adapter before the footer is
                        // rebuilt from summary.
                        adapter.addAll(subList(0, lastIndex))
                        updateTotalLabel(summary)
                        pageNo++
                    }
                }, {
                    containlist.stopRefresh()
                    containlist.stopLoadMore()
                    DialogUtils.showErrorToast(context, it)
                }, {
                    containlist.stopRefresh()
                    containlist.stopLoadMore()
                }).bindToLife(lifecycle)
    }

    override fun loadArguments(bundle: Bundle) {
        super.loadArguments(bundle)
        organizeId=bundle.getInt("organizeid",0)
        // The fields start at 0, but a missing countType or dateType argument becomes 1.
        countType=bundle.getInt("countType",1)
        dateType=bundle.getInt("dateType",1)
    }

    override fun updateTotalLabel(map: Map<String, BigDecimal>) {
        val selectedCount=selectedColumns.count{ it }-2
        val result = SparseArray<String>(selectedCount)
        var foot = 0
        for (i in selectedColumns.indices) {
            if (selectedColumns[i]) {
                if (foot >= 2)
                    // Title indices 6 and 12 use price scale, and index 7 is masked without
                    // permission; with all columns selected, index 6 lands at footer 4 and index
                    // 12 at footer 10.
                    result.put(foot -2 , if(i in intArrayOf(6,12)) CommonUtils.formatMoneyScale(map[titles[i]],BillUtils.priceScale)
                        else if(i==7) if(isCanViewAmount()) CommonUtils.formatMoneyDefault(map[titles[i]]) else "***" else "")
                foot++
            }
        }
        (adapter as TableAdapter).updateFooter(result,selectedCount)
    }

    override fun isSummaryColumn(column: Int): Boolean {
        // Matches cell columns 4 and 10, which are title indices 6 and 12 when every column is
        // selected.
        return column+2 in intArrayOf(6,12)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
