/*
 * Shows a paged table of bill detail rows for the bill types given in the arguments, fetched by
 * SQL query 147. loadData requests one page, gives every map except the last to the adapter, and
 * uses the last map as the totals for the footer. bindRowDetails and updateTotalLabel both walk
 * selectedColumns in order. The first two selected columns go to the fixed title column, and each
 * later one goes to a scrolling cell at its position less two. onExtraHook's one-option dialog
 * sets the flag that loadData sends, then reloads from the start.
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
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.math.BigDecimal
import utils.BillUtils
import utils.CommonUtils
import utils.DialogUtils
import views.XListView

class BasicStatisticFragment4:TypeFilterFragment() {
    /**
     * Stays 0 in all shown code and is sent unchanged with every request.
     */
    private var extraId = 0
    /**
     * Bill type filter read in loadArguments and sent with each query.
     */
    private var billTypes:String =""
    /**
     * One flag per option in the onExtraHook dialog; index 0 decides whether loadData sends 1 or
     * 0.
     */
    private val columnVisible = booleanArrayOf(false)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val titles =arrayOf("审核日期","单据日期","单据编号","仓库货位","标记","单据类型","往来机构名称","仓库名称","商品名称","数量","单位","单位换算率","单据数量","单据单位","单据价格","换算比率","折扣(%)" ,"赠送数量","赠送金额","成本金额","折后金额","单价","零售价","折后单价","含税单价","含税金额","单据明细备注")
        this.titles = titles
        // Every column starts selected, so a row first fills two title cells and 25 scrolling
        // cells.
        val selected = BooleanArray(titles.size)
        for (i in selected.indices) {
            selected[i] = true
        }
        selectedColumns = selected
    }

    override fun <T : DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(viewHolder: T,i:Int,isFooter:Boolean) {
        // A row the adapter cannot return is skipped and its cells are left as they were.
        val item:Map<String,String> =adapter.getItem(i)?:return

        val rowHolder:TableAdapter.RowHolder = viewHolder as TableAdapter.RowHolder
        val textProto=(rowHolder.cellLayout.getChildAt(0) as TextView)
        var viewCount=0
        val screenWidth = (adapter as TableAdapter).screenWidth

        //动态显示的列是从第三列开始
        val titleWidth = screenWidth / 5
        for (index in titles.indices) {
            if (!selectedColumns[index]) {
                continue
            }
            // The first two selected columns fill the title column and later ones map to
            // cellLayout child viewCount-2; for example, the fifth selected column goes to cell 2.
            val curView = if (viewCount < 2) rowHolder.titleColumn.getChildAt(viewCount) else rowHolder.cellLayout.getChildAt(viewCount - 2)
            // When the layout has no cell at that index yet, a new one is cloned from the first
            // cell, so rows grow to fit more selected columns.
            val cloneCell = curView as? TextView ?: adapter.addLimitTextView(rowHolder.cellLayout, textProto)
            cloneCell.visibility = View.VISIBLE
            cloneCell.text =if(intArrayOf(14,18,19,20,21,23,24,25).contains(index)) if (
               !isFooter || !isCanViewCost()) "***" else CommonUtils.formatMoneyDefault(item[titles[index] ]) else item[titles[index]]
            // Each cell is fixed to a fifth of the screen width, and the width is set only when it
            // differs.
            if (cloneCell.width != titleWidth) {
                cloneCell.width = titleWidth
            }
            viewCount++
        }
        // Cells left over from a wider column selection are hidden; with 5 selected columns, cells
        // 3 onward become GONE.
        for (i in viewCount-2..titles.lastIndex){
            rowHolder.cellLayout.getChildAt(i)?.visibility =View.GONE
        }

    }

    override fun showTotalCount() {
        // The base already shows the totals footer and hides the count line.
        super.showTotalCount()
    }

    override fun loadData() {
        // The dialog flag is sent as 1 when checked and 0 otherwise.
        val hideCost=if(columnVisible[0])1 else 0
        dataCapture.querySqlDataWithParams(sqlId = 147, params = ParamsRequestBody(pageSize, pageNo,startDate,endDate,orderNo,hideCost,branchId,stockId, "",departId,0,BaseApplication.getUserID(),staffId,billTypes,1,1,goodsId,"","","",extraId,BaseApplication.getUserID()))
            .map(responseHandler)
            .subscribe(Consumer { response ->
                response.toMapList().let {
                    // The last map of the response is the totals row, left out of the adapter, so
                    // the response must hold at least one entry. Its values replace the sums
                    // responseHandler made, which counted it too.
                    adapter.addAll(it.subList(0,it.lastIndex))
                    it.last().forEach { (k, v) -> summary[k] = CommonUtils.parse(v) }
                    updateTotalLabel(summary)
                    // Advanced only after a page arrives, so a load after a failure asks for the
                    // same page again.
                    pageNo++
                }
            }, Consumer { throwable: Throwable ->
                view!!.findViewById<XListView>(R.id.containlist).stopLoadMore()
                view!!.findViewById<XListView>(R.id.containlist).stopRefresh()
                DialogUtils.showErrorToast(context, throwable)
            }, Action { view!!.findViewById<XListView>(R.id.containlist).stopLoadMore()
                view!!.findViewById<XListView>(R.id.containlist).stopRefresh() }).bindToLife(lifecycle)
    }

    fun getColumnVisible(): BooleanArray {
        return columnVisible
    }

    override fun loadArguments(bundle: Bundle) {
        super.loadArguments(bundle)
        billTypes =bundle.getString("billTypes","")
    }

    override fun updateTotalLabel(map: Map<String, BigDecimal>) {
        // Keys are scrolling-cell indexes, matching bindRowDetails; the capacity is clamped to 0
        // when fewer than two columns are selected.
        val footerHolder=SparseArray<String>(maxOf(0, selectedColumns.count { it }-2))
        var viewCount=0
        selectedColumns.forEachIndexed { index, it ->
            if (it){
                if(viewCount>=2)
                    // Quantity columns 9, 12 and 17 use the price scale, money columns 18, 19, 20
                    // and 25 show "***" unless both amount and cost may be viewed, and all other
                    // cells stay empty.
                    footerHolder.put(viewCount-2, if(intArrayOf(9,12,17).contains(index))  CommonUtils.formatMoneyScale(map[titles[index]],BillUtils.priceScale) else  if(intArrayOf(18,19,20,25).contains((index))) if (!isCanViewAmount() || !isCanViewCost()) "***" else CommonUtils.formatMoneyDefault(map[titles[index]]) else "")
                viewCount++
            }
        }
        (adapter as TableAdapter).updateFooter(footerHolder,selectedColumns.count { it }-2)

    }

    override fun isSummaryColumn(column: Int): Boolean {
        // This adds 2 for the title columns; the caller passes the titles index less 2.
        return intArrayOf(9,12,17).contains(column+2)
    }
    override fun onExtraHook() {
        // The dialog gets a copy, so the flags change only on confirm; cancel leaves them
        // unchanged and skips the reload.
        DialogUtils.showMultiChoiceDialogWithDefaults(context, arrayOf("显示红冲单"),columnVisible.copyOf(), { choice, isCancel ->
            if (isCancel) {
                return@showMultiChoiceDialogWithDefaults
            }
            choice.forEachIndexed { index, b ->
               getColumnVisible()[index]=b
            }
            // Reloads from the start so the next query carries the new flag.
            resetAndLoad()
        }, true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
