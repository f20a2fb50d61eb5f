/*
 * Shows a paged table of bills from query 159, with a footer holding the totals of the selected
 * columns. The titles array is the column list, and its strings are also the keys read from each
 * row map and from the summary map. bindRowDetails and updateTotalLabel both place the first two
 * selected columns in the fixed title column and the rest in scrolling cells. loadData appends
 * each page, takes the last row of the response as the totals row and then refreshes the footer.
 * Tapping a row lets the user open the bill, which is gated by a permission flag, or its execution
 * details.
 */
package fragments

import adapters.DataAdapter
import adapters.TableAdapter
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import api.ParamsRequestBody
import api.bindToLife
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseApplication
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import com.fensatra.t1fxzyb.activity.Orders_Detail
import java.math.BigDecimal
import utils.BillUtils
import utils.CommonUtils
import utils.CommonUtils.formatMoneyDefault
import utils.CommonUtils.formatMoneyScale
import utils.CommonUtils.toBigDecimal
import utils.CommonUtils.toInt
import utils.ConfigLoader
import utils.DialogUtils
import views.XListView

class BillStatisticFragment: BaseFragment3() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order matters: columns are looked up by index elsewhere (5–13 as quantities and
        // amounts, 6, 7 and 9 as money).
        titles = arrayOf(
            "单据日期", // 0
            "单据编号",
            "单据类型",
            "要货机构",
            "单据状态",
            "要货数量",
            "要货金额",
            "要货含税金额", //7
            "确认数量",
            "确认总额",
            "执行数量", //10
            "未执行数量",
            "已收货数量",
            "未收货数量", //13
            "执行状态",
            "单据摘要",
            "附加说明", //16
            "分管业务员",
            "分管部门",
            "审核人",
            "制单人"
        )
        // Every column starts out selected.
        selectedColumns = BooleanArray(titles.size) { true }
    }


    override fun <T : DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(viewHolder: T, position: Int, visible: Boolean) {
        // Rows that are null are skipped.
        val item:Map<String,String> = adapter.getItem(position) as Map<String, String>? ?: return
        val rowHolder = viewHolder as TableAdapter.RowHolder
        // Cells added later copy this first cell, so the row layout must already hold at least one
        // child.
        val demoView = rowHolder.cellLayout.getChildAt(0) as TextView
        var usedCount = 0
        // Each cell is one fifth of the screen; on a 1080 px screen that is 216 px.
        val width: Int = (adapter as TableAdapter).getScreenWidth()/5
        for (columnIndex in titles.indices) {
            if (selectedColumns[columnIndex]) {
                // Reuse the existing cell or add a new one
                val textView: TextView = (if (usedCount < 2) rowHolder.titleColumn.getChildAt(usedCount)
                else rowHolder.cellLayout.getChildAt(usedCount-2))  as? TextView ?: adapter.addLimitTextView(rowHolder.cellLayout, demoView)
                textView.visibility = View.VISIBLE
                // The money columns 要货金额, 要货含税金额 and 确认总额 show "***" unless visible is true.
                textView.text = if (listOf(6,7,9).contains(columnIndex))
                    if (visible) formatMoneyDefault(item[titles[columnIndex]]) else "***"
                else item[titles[columnIndex]]
                usedCount++
                if (textView.width != width)
                    textView.width = width
            }
        }
        (usedCount -2 .. titles.lastIndex).map { rowHolder.cellLayout.getChildAt(it) }.forEach { it?.visibility = View.GONE }

    }

    /**
     * The total line stays hidden for this report (the base hides it), because totals appear in
     * the table footer through updateTotalLabel.
     */
    override fun showTotalCount() {
        super.showTotalCount()
    }

    override fun loadData() {
        dataCapture.querySqlDataWithParams(sqlId = 159,
            params = ParamsRequestBody(pageSize, pageNo, startDate, endDate, orderNo, branchId, departId,staffId, 0, BaseApplication.getUserID(), BaseApplication.getUserID()))
            .map(responseHandler)
            .subscribe( {

                val result:List<Map<String, String>> = it.toMapList()

                // All rows but the last one, the totals row. Its values replace the sums
                // responseHandler made, which counted it too.
                adapter.addAll(result.subList(0,result.lastIndex))
                // Each key in the totals row overwrites its summary entry, while keys the totals
                // row lacks keep their earlier sums.
                result.last().forEach { (k, v) -> summary[k] = CommonUtils.parse(v) }
                val totalll = summary
                updateTotalLabel(totalll)
                // Advances only after a successful page, so the next call asks for the following
                // page.
                pageNo++


            },  {
                // Error and completion both stop the list's refresh and load-more indicators.
                requireView().findViewById<XListView>(R.id.containlist).stopRefresh()
                requireView().findViewById<XListView>(R.id.containlist).stopLoadMore()
                DialogUtils.showErrorToast(context, it);


            }) {
                requireView().findViewById<XListView>(R.id.containlist).stopRefresh()
                requireView().findViewById<XListView>(R.id.containlist).stopLoadMore()
            }
            .bindToLife(lifecycle)

    }

    override fun updateTotalLabel(totalll: Map<String, BigDecimal>) {
        // Footer positions start after the two title columns, so they run from 0 to the selected
        // count minus 3; for example, with all 21 columns selected, index 5 lands at position 3.
        val totalVals= SparseArray<String>(selectedColumns.count { it }-2)
        var count=0
        selectedColumns.forEachIndexed { index, b ->
            if(b) {
                if (count >= 2)
                    totalVals.put(
                        count-2,
                        when {
                            // Money totals are masked when isCanViewAmount() is false, quantity
                            // totals use BillUtils.priceScale, and all other columns stay blank.
                            listOf(6,7,9).contains(index) -> if(isCanViewAmount()) formatMoneyDefault(totalll[titles[index]]) else "***"
                            listOf(5, 8, 10, 11, 12, 13).contains(index) -> formatMoneyScale(
                                totalll[titles[index]],
                                BillUtils.priceScale
                            )

                            else -> ""
                        }
                    )
                count++
            }
        }
        (adapter as TableAdapter).updateFooter(totalVals,selectedColumns.count { it }-2);
    }

    override fun isSummaryColumn(colIndex: Int): Boolean {
        // Adds back the two title columns, so with no column deselected, position 3 maps to title
        // index 5 (要货数量).
        return listOf(5,8,10,11,12,13).contains(colIndex+2)
    }

    override fun openItem(pov: Int) {
        DialogUtils.showSingleChoiceDialog(activity, "请选择", arrayOf("查看单据","查看执行情况"),false) {
            _: String?, which: Int ->
            if (which == -1) return@showSingleChoiceDialog
            when (which) {
                0 -> {
                    // Viewing the bill is gated by the "查看" flag from the order_type_conf
                    // configuration for type 159, the same id the query uses.
                    val gc = ConfigLoader(context, "order_type_conf")
                    gc.setTypeId(159)
                    gc.load(object : ConfigLoader.PermissionCallback {
                        override fun onLoaded(c: ConfigLoader.ConfigMap) {
                            val m: Boolean = c["查看"] as Boolean
                            if (m) {
                                // The row is read inside the callback, and a missing row ends it
                                // silently.
                                val item=adapter.getItem(pov) as MutableMap<String, String>? ?: return
                                val intent = Intent(context, Orders_Detail::class.java)
                                val bundle = Bundle()
                                bundle.putInt("auditStatus", 2)
                                bundle.putInt("billState", 2)
                                bundle.putString("单据ID", item["AutoID"])
                                bundle.putString("审核状态", item["审核状态"])
                                bundle.putString("单据状态", item["单据状态"])
                                bundle.putString("单据类型", "159")
                                bundle.putBoolean("inspector", false)
                                bundle.putString("机构名称", item["要货机构"])
                                bundle.putString("机构ID", item["机构ID"])
                                bundle.putString("title", BillUtils.concatAll("机构要货确认单" + "单据详情"))
                                bundle.putInt("ordertypeid", 159)
                                bundle.putBoolean("offline", false)
                                bundle.putBoolean("importDD", true)
                                intent.putExtras(bundle)
                                startActivityForResult(intent, 0)
                            } else {
                                DialogUtils.showToastRes(context, com.fensatra.light.R.string.author_forbidden)
                            }
                        }
                    })
                }
                1 -> {
                    val item=adapter.getItem(pov) as MutableMap<String, String>? ?: throw NullPointerException()
                    // Execution details open only when 执行状态 is not "未执行"; otherwise a toast
                    // explains why.
                    if(item["执行状态"]!="未执行") {
                        val bundle=Bundle();
                        bundle.putInt("AutoID", toInt(item["AutoID"]))
                        bundle.putString("title","机构要货确认单执行明细")
                        (activity as BaseFragmentActivity).showFragment(
                            StatisticsListFragment().apply {
                                arguments = bundle
                            },
                        );
                    }else DialogUtils.showToast(activity, "该单未执行,无执行情况可查看!");
                }
            }
        }
    }


    /**
     * Before the base logic runs, this adds every column whose key contains "总额" into summary,
     * adding each parsed cell to what toBigDecimal makes of the current sum; for example, 确认总额
     * values "10" and "5.5" add 15.5.
     */
    override fun accumulateTotals(
        list: List<Map<String, String>>
    ) {
        val totalll = summary
        for (entry in list) {
            for (entry2 in entry.entries) {
                if (entry2.key.contains("总额"))
                    totalll[entry2.key] =
                        toBigDecimal(totalll[entry2.key])
                            .add(CommonUtils.parse(entry2.value))
            }
        }
        super.accumulateTotals(list)
    }

}
