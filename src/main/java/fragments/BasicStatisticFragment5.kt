/*
 * Builds a paged statistics table of 25 columns. Each loadData call sends a positional parameter
 * list for the next page and adds the returned rows to the adapter. The last row of each page
 * feeds the summary map, which updateTotalLabel turns into footer cells based on which columns are
 * shown and on the viewer's cost and amount permissions. loadArguments has to run before loadData,
 * since it sets the statistic and date modes sent with every request.
 */
package fragments

import adapters.TableAdapter
import android.os.Bundle
import android.util.SparseArray
import com.fensatra.t1fxzyb.activity.BaseApplication
import java.math.BigDecimal
import utils.BillUtils
import utils.CommonUtils

class BasicStatisticFragment5 : BasicStatisticFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        optionNames = arrayOf("赠品是否计入成本", "包含停用的职员")
        titles = arrayOf(
            "职员名称", "部门", "销售比重", "利润比重", "销售数量",
            "一般费用", "其它收入", "赠送数量", "销售金额",
            "赠送成本金额", "赠送折后金额", "价税合计", "成本金额",
            "毛利", "毛利率", "整单优惠金额", "折扣金额",
            "折前金额", "折前均价", "成本均价",
            "税额", "销售均价", "日销量", "速记码", "别名"
        )
        amountColumns = intArrayOf(9, 12, 13)
        hiddenColumns = listOf(0, 1, 23, 24)
        percentColumns = listOf(4, 7, 22)
        // Only the first 17 titles (indices 0 to 16, ending at 折前金额) start selected; the other
        // eight start unselected.
        selectedColumns = titles.indices.map { it < 17 }.toBooleanArray()
    }

    override fun loadData() {
        val params = arrayOf<Any>(
            139,
            startDate,
            pageNo,
            departId,
            staffId,
            goodsId,
            partnerId,
            stockId,
            "",
            filterBills,
            "",
            "",
            trayId,
            "",
            "",
            "",
            ""
        ).toMutableList()
        // One 1 or 0 per selected flag follows the 17 fixed entries, then come the user ID,
        // statistic mode and date mode, so all of these positions shift if a fixed entry is added
        // or removed.
        params.addAll(selectedFlags.map { if (it) 1 else 0 })
        params.add(BaseApplication.getUserID())
        params.add(targetType2)
        params.add(dateType2)
        // The last element of each page is the summary row, not a data row: it is taken off before
        // the rows reach the adapter, and its values overwrite summary entries with the same
        // key.
        dataCapture.requestList(buildResponseListener({ data, _ ->
            (data.removeLast()).forEach {
                this.summary[it.key] = CommonUtils.parse(it.value)
            }
            adapter.addAll(data)
            pageNo++
            updateTotalLabel(summary)
        }), params)
    }

    private var dateType2 = 0//日期方式
    private var targetType2 = 0//统计方式

    override fun loadArguments(bundle: Bundle) {
        super.loadArguments(bundle)
        // The spinner position is 0-based while the request takes a 1-based mode, so the first
        // choice (0) is sent as 1, and a missing key also ends up as 1.
        dateType2 = bundle.getInt("dateType", 0) + 1//日期方式
        targetType2 = bundle.getInt("targetType", 0) + 1//统计方式
    }

    override fun updateTotalLabel(map: Map<String, BigDecimal>) {
        // One footer cell per shown column except the first two; with the default 17 shown columns
        // this gives 15.
        val footerSize = selectedColumns.count { it } - 2
        val checkpoints = SparseArray<String?>(footerSize)
        // the first two shown columns carry no totals
        var index = -2
        selectedColumns.forEachIndexed { columnIndex, showed ->
            if (showed) {
                // Negative indexes mark the first two shown columns, which get no cell; if column
                // 0 is hidden, columns 1 and 2 are the skipped ones.
                if (index >= 0) {
                    checkpoints.put(
                        index, when (columnIndex) {
                            in amountColumns -> if (isCanViewCost() && isCanViewAmount())
                                CommonUtils.formatMoneyDefault(map[titles[columnIndex]]) else "***"
                            in (5..6) + (8..13) + (15..17) + 20 -> if (isCanViewAmount()) CommonUtils.formatMoneyDefault(
                                map[titles[columnIndex]]
                            ) else "***"
                            in percentColumns -> CommonUtils.formatMoneyScale(
                                map[titles[columnIndex]],
                                BillUtils.priceScale
                            )
                            else -> ""
                        }

                    )
                }
                index++
            }
        }
        (adapter as TableAdapter).updateFooter(checkpoints, footerSize)
    }

    override fun isSummaryColumn(column: Int): Boolean {
        // The column argument counts two lower than titles, so column 2 checks index 4.
        return percentColumns.contains(column + 2)
    }
}
