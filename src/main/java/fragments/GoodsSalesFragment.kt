/*
 * Shows a paged sales table with eight columns, queried by date range, goods name, branch, goods
 * and up to three goods status flags. loadData sends these to query 152, appends the rows and
 * refreshes the footer totals. The extra-hook dialog edits the status flags and then reloads from
 * the start. The first two selected columns sit in the row's title column and the rest in its cell
 * layout, so row binding and the footer both subtract two from the running position.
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

/**
 * 销售统计
 */
class GoodsSalesFragment : BaseFragment3() {

    private var queryType =0
    private var goodsStatus= booleanArrayOf(false,false,false)
    private var goodsName=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titles=listOf("商品编码","商品名称","销售数量","销售金额","销售均价","单位","规格","型号").toTypedArray()
        selectedColumns= BooleanArray(titles.size) {true}
    }

    override fun showTotalCount() {
        super.showTotalCount()
        this.pullRefreshEnabled=true
        this.pullLoadEnabled=false
    }

    override fun loadData() {
        // 1-based positions of the checked status filters, followed by 0
        val param=StringBuilder()
        // For example, flags [true,false,true] give "1,3,"; the trailing comma is dropped and ",0"
        // appended, giving "1,3,0". With nothing checked the parameter is just "0".
        goodsStatus.sliceArray(0..2).forEachIndexed { index, b -> if(b) param.append(index+1).append(',') }
        if(param.isNotEmpty()) param.deleteCharAt(param.lastIndex)
        if(param.isNotEmpty()) param.append(",0") else param.append("0")
        dataCapture.querySqlDataWithParams(sqlId = 152, params = ParamsRequestBody(pageSize, pageNo,startDate,
                endDate,goodsName,branchId,1,goodsId,param,queryType,1,BaseApplication.getUserID()))
                .map(responseHandler)
                .subscribe({
                    it.toMapList().apply {
                        // Every row except the last is added to the adapter; the footer is then
                        // refreshed from summary and pageNo advances for the next page.
                        adapter.addAll(subList(0, lastIndex))
                        updateTotalLabel(summary)
                        pageNo++
                    }
                }, {
                    // Both the refresh and load-more indicators are stopped on error as well as on
                    // completion, so neither is left running.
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
        goodsName=bundle.getString("goodsname","")
        queryType=bundle.getInt("queryType",0)
    }

    override fun updateTotalLabel(map: Map<String, BigDecimal>) {
        // The two title columns get no footer cell, so footer positions start at 0 with the third
        // selected column.
        val selectedCount=selectedColumns.count{ it }-2
        val result = SparseArray<String>(selectedCount)
        var foot = 0
        for (i in selectedColumns.indices) {
            if (selectedColumns[i]) {
                if (foot >= 2)
                    // The value is picked by title index, not footer position. With all columns
                    // selected, index 2 lands at footer 0 with price scale, and index 3 lands at
                    // footer 1, masked as "***" without amount permission.
                    result.put(foot -2 , when(i) {
                        2-> CommonUtils.formatMoneyScale(map[titles[i]],BillUtils.priceScale)
                        3-> if(isCanViewAmount()) CommonUtils.formatMoneyScale(map[titles[i]],BillUtils.decimalPlaces) else "***"
                        else -> ""
                    })
                foot++
            }
        }
        (adapter as TableAdapter).updateFooter(result,selectedCount)
    }

    override fun onExtraHook() {
        // A copy is passed as the defaults so the stored flags change only once the dialog is
        // confirmed, after which the list is reset and reloaded.
        DialogUtils.showMultiChoiceDialogWithDefaults(context,arrayOf("停用","停购","停销"),goodsStatus.copyOf(),object:DialogUtils.OnMultiChoiceConfirm{
            override fun onChoicesConfirmed(choice: BooleanArray, isCanceled: Boolean) {
                if(!isCanceled) {
                    for((index,status) in choice.withIndex()) goodsStatus[index]=status
                    resetAndLoad()
                }
            }
        },true)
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
                    // Columns 3 and 4 are formatted with decimalPlaces and scale respectively, or
                    // masked when amountVisible is false; every other column shows the raw string.
                    view.text=if(i !in 3..4) mapDetail[titles[i]] else if(amountVisible) if(i==3) CommonUtils.formatMoneyScale(mapDetail[titles[i]],BillUtils.decimalPlaces)
                    else CommonUtils.formatMoneyScale(mapDetail[titles[i]],BillUtils.scale) else "***"
                    count++
                    if(view.width!=colWidth) view.width=colWidth
                }
            }
            // Hides cell children beyond those used: with all eight columns selected, count is 8
            // and children 6 and 7 are hidden. getChildAt gives null past the end, hence the safe
            // call.
            val layouts=((count-2)..titles.lastIndex).map{ rowHolder.cellLayout.getChildAt(it) }
            for(temp in layouts) temp?.visibility=View.GONE
        }
    }

    override fun isSummaryColumn(column: Int): Boolean {
        // True only for cell column 0, which is title index 2 when every column is selected.
        return column+2==2
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
