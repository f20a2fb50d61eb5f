/*
 * Shows a paged table of receivable, payable and advance balances per settlement unit, with a
 * totals footer and a choice of which columns to show. loadData fetches one page at a time, keeps
 * the response's last map as the totals in summary, and shows them through updateTotalLabel. The
 * shared selectedColumns array drives the header, the footer and the row cells: the first two
 * selected columns go in the title column and the rest in the cell layout. The two dialogs either
 * change which columns are shown or change the filters, and a filter change clears the table and
 * reloads from page 1.
 */
package fragments

import adapters.DataAdapter
import adapters.TableAdapter
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import com.fensatra.t1fxzyb.activity.BaseApplication
import java.math.BigDecimal
import utils.CommonUtils
import utils.DialogUtils

class StatisticsFragment : BaseFragment3() {

    /**
     * Sent with each request as 0 or 1 to hide or include units whose closing balance is zero;
     * loadArguments makes 1 the default.
     */
    private  var showZero:Int=0
    /**
     * dateType and targetType are sent 1-based, because loadArguments adds 1 to the 0-based option
     * read from the bundle.
     */
    private  var dateType:Int=0
    private  var targetType:Int=0;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Index ranges matter elsewhere: 0 and 1 identify the unit, 2 to 21 are money amounts that
        // also get totals, and 22 onward are plain text fields.
        titles = arrayOf("结算单位编码","结算单位名称","期前预收款","期前预付款","期前应收款","期前应付款","本期应收款","本期已收款","本期已付款","本期应付款","本期预收款","本期预付款"
            ,"期末应收款","期末应付款","期末预收款","期末预付款","期前应收预收合计","期前应付预付合计","本期应收预收合计","本期应付预付合计",
            "期末应收预收合计","期末应付预付合计",
            "编码","速记码","别名","所属地区","单位税号","开户账号","对口联系人","联系人","电子邮件","移动电话","联系电话","传真","邮政编码","地址"
        )

        //加载列选择状态
        val colLength = titles.size
        val initSelection = BooleanArray(colLength)
        for (i in 0 until colLength) {
            //默认只选中前22列
            initSelection[i] =  i<22
        }
        selectedColumns = initSelection
    }

    override fun showTotalCount() {
        super.showTotalCount()
        showSecAction = true
        showVane = false
    }

    override fun loadData() {
        val listener=buildResponseListener({list, _ ->
            //通过list内嵌数据设置合计
            val lastMap = list.removeAt(list.lastIndex)
            val sum = summary
            val entries = lastMap.entries
            for (entry in entries) {
                // Totals are keyed by column title, which is how updateTotalLabel looks them up.
                sum[entry.key] = CommonUtils.toBigDecimal( entry.value)
            }
            adapter.addAll(list)
            updateTotalLabel(sum)
            // Only moves forward after a page arrives, so the next call asks for the following
            // page.
            pageNo++
        });
        // The parameters are positional, so each value's place in this list gives its meaning.
        val obj= arrayOf(173,pageSize,pageNo,startDate,endDate,
            partnerId, //结算单位id
            staffId,   //业务员id
            "-1", //恒为-1
            showDisabled, //停用
            targetType,
            dateType, //时间
            1,//恒等于1
            showZero,
            BaseApplication.getUserID(),
            0,//结算单位类型
            0,//业务员类型
            branchId
        )
        dataCapture.requestList(listener,obj.asList());
    }

    override fun updateTotalLabel( map: Map<String,BigDecimal>){
        val selLength= selectedColumns.count { it }

        val views= SparseArray<String>(selLength-2)

        // Example: with columns 0, 1, 4 and 25 selected, the footer has 2 slots; slot 0 holds
        // column 4's formatted total and slot 1 is blank because column 25 is text.
        var selIndex=0
        selectedColumns.forEachIndexed { ind,itm->val titleList=titles
            if(itm){
               //跳过前2个选中列
                if(selIndex>=2){
                    val  str= if(ind>=2&&ind<=21) (if(isCanViewAmount())CommonUtils.formatMoneyDefault(map[titleList[ind]]) else "***") else""
                    views.put(selIndex-2,str)
                }
                selIndex++
            }
        }

        (this.adapter as TableAdapter).updateFooter(views,selLength-2);

    }

    override fun accumulateTotals(list: List<Map<String, String>>) {
       val sum= summary;
        list.forEach {
            it.entries.forEach{entry->
                val its= CommonUtils.parse(entry.value);
                val old= CommonUtils.toBigDecimal( sum[entry.key]);
                val newBigValue= old.add(its)
                sum[entry.key] =newBigValue
            }
        }
    }

    override fun onEmptyHook() {
        //弹出设置界面
        val options=titles
        // The dialog works on a copy, so the live selection only changes when the user confirms.
        val defaultVal=selectedColumns.copyOf()
        DialogUtils.showMultiChoiceDialogMin(context,  options,defaultVal , { checks, canceled ->
            if(!canceled){
                // Copies in place, so every method keeps reading the same array object.
                checks.copyInto(selectedColumns)
                //根据本次选中的状态重新设置标题
                setAdapterTitles(adapter as TableAdapter)
                //同步底部
                updateTotalLabel(summary)
                // Header and footer are updated first, and then the rows are redrawn with the new
                // selection.
                adapter.notifyDataSetChanged()
            }
        },false,2)
    }
    override fun onExtraHook() {
            val titles= arrayOf("显示停用","显示期末余额为零的往来单位")
            val preselections= arrayOf(this.showDisabled,this.showZero);
            DialogUtils.showMultiChoiceDialogWithDefaults(
                context,
                titles,
            preselections.map { it==1}.toBooleanArray(),
            {checks,canceled->
                if (!canceled){
                    // Stored as 1 or 0 because loadData sends them as request values.
                    showDisabled=if (checks[0]) 1 else 0
                    showZero=if(checks[1]) 1 else 0
                    //清空后从第一页重新加载
                    adapter.clear()
                    pageNo = 1
                    loadData()
                }
            },true)
    }

    private  var showDisabled:Int=0

    /**
     * The header lists the selected titles in title order, the same order bindRowDetails uses for
     * the cells.
     */
    override fun setAdapterTitles(adapter:TableAdapter) {
        val selected= ArrayList<String>()
        titles.forEachIndexed {index, aTitle->
            if(selectedColumns[index]) selected+=aTitle
        }
        adapter.updateHeader(selected.toTypedArray())
    }

    override fun <T : DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(viewHolder: T, position: Int, canViewAmount: Boolean) {
        //逐个更新holder值
        val thisData=adapter.getItem(position)?:return
        thisData as MutableMap<String,String>
        val tHolder=viewHolder as TableAdapter.RowHolder
        val actionBtnLayout=tHolder.cellLayout  //先获得单元格布局
        val templateTextView=actionBtnLayout.getChildAt(0) as TextView//单元格模板
        // Each data column is a fifth of screenWidth; for example, 1080 px gives 216 px cells.
        val colWidth=(adapter as TableAdapter).screenWidth/5 //预设每个数据列宽度
        var colIndex=0;
        for (i in 0..titles.lastIndex){
            if(selectedColumns[i]) {
                var childCell: View?
                if(colIndex<2){
                    childCell=tHolder.titleColumn.getChildAt(colIndex);
                }else{
                    childCell=tHolder.cellLayout.getChildAt(colIndex-2);
                }
                //判断是否存在cell视图
                if(childCell is TextView){
                }else{
                    // A missing cell is built from the template and added to cellLayout.
                    childCell= adapter.addLimitTextView(tHolder.cellLayout, templateTextView);
                }
                childCell.visibility= android.view.View.VISIBLE
                // Chooses the format by title index i, not by display position.
                if(i<2||i>=22){
                    (childCell as TextView)
                    childCell.text=  thisData[titles[i]]
                }else{
                    (childCell as TextView)
                    childCell.text=  if(canViewAmount)CommonUtils.formatMoneyDefault(thisData[titles[i]]) else "***"
                }
                colIndex++;

                //调整单元格宽度和数据模版宽度保持一致
                val  cell=childCell as TextView
                if(cell.width!=colWidth){
                    cell.width=colWidth
                }

            }
        }

        //将多余的单元格隐藏
        val frontLength=2
        // Example: with 0, 1, 2 and 5 selected, colIndex ends at 4, so cellLayout children from
        // index 2 on are hidden, which clears cells left in this reused holder from an earlier,
        // wider selection.
        val resetIndex=colIndex-frontLength
        for (i in resetIndex..titles.lastIndex){
            val cell=tHolder.cellLayout.getChildAt(i);
            if(cell!=null){
                cell.visibility=View.GONE
            }
        }
    }

    override fun loadArguments(bundle: Bundle) {
        super.loadArguments(bundle)
        // If the key is missing, units with a zero closing balance are shown.
        this.showZero=bundle.getInt("showZero",1)
        this.dateType=bundle.getInt("dateType",0)+1//选项从0开始传的值从1
        this.targetType=bundle.getInt("targetType",0)+1//选项从0开始传的值从1
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
