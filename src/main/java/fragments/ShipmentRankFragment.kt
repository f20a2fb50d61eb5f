/*
 * Shows a paged table that ranks branches by shipment. onCreate sets 21 column titles, all
 * selected, and loadArguments reads the count type, date type and goods id. loadData sends these
 * filters, together with the two extra options held in resource, and appends the returned rows. It
 * then refreshes the footer totals and advances pageNo. bindRowDetails and updateTotalLabel both
 * walk only the selected columns: the first two go to the fixed title column and the rest go to
 * the scrollable cells. Amount and cost values are masked with "***" according to the user's
 * permissions.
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
import utils.BillUtils
import utils.CommonUtils
import utils.DialogUtils
import views.XListView
import java.math.BigDecimal

/**
 * 机构发货排行榜 Fragment，支持累计计算、分页加载和数据明细展示。
 */
class ShipmentRankFragment : TypeFilterFragment() {
    // 统计类型
    private var countType: Int = 0
    // 日期类型
    private var dateType: Int = 0
    // 附加选项：显示停用、赠品计入销售成本，默认不选中
    private val resource = booleanArrayOf(false, false)

    /**
     * 初始化 Fragment，设置表格标题。
     * @param savedInstanceState 保存的实例状态
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置表格标题和选中状态
        titles = arrayOf(
            "机构编码", "机构名称", "发货数量", "发货金额", "销售均价", "成本均价", "折前均价",
            "折前金额", "折扣金额", "赠送数量", "赠送成本金额", "赠送折后金额", "税额", "价税合计",
            "成本金额", "发货比重(%)", "利润比重(%)", "日销量", "毛利", "毛利率(%)", "整单优惠额"
        )
        // 默认选中所有列
        selectedColumns = BooleanArray(titles.size) { true }
    }

    /**
     * 显示汇总数量，启用下拉刷新，禁用加载更多。
     */
    override fun showTotalCount() {
        super.showTotalCount()
        // After the totals are shown, pull-to-refresh stays on and load-more is turned off.
        pullRefreshEnabled = true
        pullLoadEnabled = false
    }

    /**
     * 加载数据，发送 POST 请求并更新 UI。
     */
    override fun loadData() {
        // 获取显示配置
        val displayConfig = if (resource[0]) 1 else 0
        // Each extra option is sent as a 0/1 flag at its own position in the request parameters.
        val layoutMode = if (resource[1]) 1 else 0

        // 发送 POST 请求加载数据
        val request = dataCapture.querySqlDataWithParams(sqlId = 150, params = ParamsRequestBody(
                pageSize, pageNo, startDate, endDate, countType, dateType, 1,
                displayConfig, goodsId, departId, staffId, -1, branchId, layoutMode, 0, BaseApplication.getUserID()
            ))

        // The subscription is tied to the fragment lifecycle, so it is released together with the
        // view.
        val disposable = request
            .map(responseHandler)
            .subscribe(
                { response ->
                    val data = response.toMapList()
                    // 添加数据到适配器，去掉最后一行
                    adapter.addAll(data.subList(0, data.size - 1))
                    updateTotalLabel(summary)
                    // pageNo is advanced only after a successful response, so the next call asks
                    // for the following page.
                    pageNo++
                },
                { error ->
                    // 处理错误，停止刷新并显示错误提示
                    requireView().findViewById<XListView>(R.id.containlist).stopRefresh()
                    // The error path and the completion path both stop the refresh and load-more
                    // indicators, so the list never stays in a loading state.
                    requireView().findViewById<XListView>(R.id.containlist).stopLoadMore()
                    // Unlike completion, an error also shows a toast.
                    DialogUtils.showErrorToast(context, error)
                },
                {
                    // 加载完成，停止刷新
                    requireView().findViewById<XListView>(R.id.containlist).stopRefresh()
                    requireView().findViewById<XListView>(R.id.containlist).stopLoadMore()
                }
            )

        // 绑定到生命周期以管理资源
        disposable.bindToLife(lifecycle)
    }

    /**
     * 解析传入的参数，配置统计类型、日期类型和商品 ID。
     * @param bundle 传入的 Bundle
     */
    override fun loadArguments(bundle: Bundle) {
        super.loadArguments(bundle)
        // 读取统计类型和日期类型，取值加 1
        countType = bundle.getInt("targetType", 1) + 1
        // Both stored values are one above the bundle value; for example, the default targetType
        // of 1 gives countType 2.
        dateType = bundle.getInt("dateType", 1) + 1
        // 设置商品 ID
        goodsId = bundle.getInt("goodsid", 0)
    }

    /**
     * 更新表格布局的每行数据，绑定数据并设置可见性。
     * @param viewHolder 表格布局的 ViewHolder
     * @param position 数据索引
     * @param isAmount 是否显示金额
     */
    override fun <T : DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(
        viewHolder: T,
        position: Int,
        isAmount: Boolean
    ) {
        // 获取当前行数据
        val row = adapter.getItem(position)?:return

        // 转换为 RowHolder
        val rowHolder = viewHolder as TableAdapter.RowHolder
        // 获取单元格布局和模板 TextView
        val cellLayout = rowHolder.cellLayout
        // The first scroll cell acts as the template that addLimitTextView copies when a row needs
        // more cells.
        val template = cellLayout.getChildAt(0) as TextView

        // 设置单元格宽度为屏幕宽度的 1/5
        val width = (adapter as TableAdapter).screenWidth / 5

        // 处理显示的列
        var validIndex = 0
        (0..titles.lastIndex).forEach { i ->
            if (!selectedColumns[i]) return@forEach

            // 获取或创建单元格视图，优先使用固定列和滚动列
            val view = if (validIndex < 2) {
                // The first two visible columns reuse the children of the fixed title column; a
                // missing child is created from the template.
                rowHolder.titleColumn.getChildAt(validIndex) as? TextView ?: adapter.addLimitTextView(cellLayout, template)
            } else {
                // Later visible columns map to cell validIndex - 2; for example, the third visible
                // column uses cell 0.
                cellLayout.getChildAt(validIndex - 2) as? TextView ?: adapter.addLimitTextView(cellLayout, template)
            }

            view.visibility = View.VISIBLE
            // The title index i chooses the format. For i = 5 the cell shows "***" when amounts
            // are hidden or cost is not viewable, and otherwise uses BillUtils.scale. For i = 3 it
            // uses decimalPlaces, and column 4 uses scale. Columns 10 and 14 need both amount and
            // cost permission.
            val value = when (i) {
                // 数值列，格式化为货币
                in intArrayOf(3, 5, 6, 7, 8, 9, 13, 15) -> if (!isAmount || (i == 5 && !isCanViewCost())) "***" else if (i in intArrayOf(5, 6)) {
                    CommonUtils.formatMoneyScale(row[this.titles[i]], BillUtils.scale)
                } else CommonUtils.formatMoneyScale(row[this.titles[i]], BillUtils.decimalPlaces)

                // 单价列
                4 -> CommonUtils.formatMoneyScale(row[this.titles[i]], BillUtils.scale)

                // 日销量列
                17 -> CommonUtils.formatMoneyScale(row[this.titles[i]], BillUtils.priceScale)

                // 比重和毛利率列
                in intArrayOf(16, 19) -> CommonUtils.formatMoneyScale(row[this.titles[i]], BillUtils.discountScale)

                in intArrayOf(10, 14) -> if (isAmount && isCanViewCost())
                    CommonUtils.formatMoneyScale(row[this.titles[i]], BillUtils.decimalPlaces) else "***"

                // 其他字段，直接显示原始值
                else -> row[this.titles[i]] ?: ""

            }

            view.text = value

            // 仅在宽度不同时设置
            if (view.width != width) view.width = width
            // validIndex counts only selected columns, so deselected columns leave no gaps in the
            // row.
            validIndex++
        }

        // 隐藏剩余单元格
        val range =  ( validIndex - 2.. titles.lastIndex)
        // Cells from validIndex - 2 onward are hidden so that cells left by earlier, wider rows do
        // not show. For example, with 10 visible columns, cells 8 and above are hidden; getChildAt
        // gives null past the last child.
        range.map { i -> cellLayout.getChildAt(i) }.forEach {
            it?.visibility = View.GONE
        }
    }

    override fun accumulateTotals(list: List<Map<String, String>>) {
        // Any key that contains one of these words is summed; for example, "价税合计" matches through
        // "合计".
        val keyword = arrayOf<String>("税额", "整单优惠额", "合计")
        val totals = this.summary
        for (record in list) {
            for ((key, value) in record) {
                if (keyword.any { key.contains(it) }) {
                    // Each matching value is added to the running BigDecimal stored under the same
                    // key in summary, before the base class handles the list.
                    totals[key] = CommonUtils.toBigDecimal(totals[key]).add(CommonUtils.parse(value))
                }
            }
        }
        super.accumulateTotals(list)
    }

    override fun setAdapterTitles(adapter: TableAdapter) {
        // Only selected titles become headers, in title order, and a title of "EmpName" is shown
        // as "经手人".
        val selectedTitles = titles
            .filterIndexed { index, _ -> selectedColumns[index] }
            .map { title: String? ->
                if ("EmpName" == title) {
                    return@map "经手人"
                }
                title!!
            }
            .toTypedArray<String>()
        adapter.updateHeader(selectedTitles)
    }

    /**
     * 打开指定机构的数据明细界面。
     * @param position 数据项索引
     */
    override fun openItem(position: Int) {
        // 获取选中的数据项
        val data = adapter.getItem(position) ?: return
        val bundle = Bundle().apply {
            // The row's S_id becomes the organisation id. The current date range, types, goods,
            // department and staff filters are passed on to the detail screen.
            putInt("organizeid", CommonUtils.toInt(data["S_id"]))
            putString("startdate", startDate)
            putString("enddate", endDate)
            putInt("countType", countType)
            putInt("dateType", dateType)
            putInt("goodsid", goodsId)
            putInt("departid", departId)
            putInt("staffid", staffId)
            putString("title", "机构发货排行榜明细")
        }
        val statisticFragment = OrderStatisticFragment().apply {
            arguments = bundle
        }
        // 展示明细界面
        (activity as BaseFragmentActivity).showFragment(statisticFragment)
    }

    override fun isSummaryColumn(column: Int): Boolean {
        // column counts the scroll columns, so this returns true for columns 0, 10 and 15.
        return column + 2 in intArrayOf(2, 12, 17)
    }

    override fun updateTotalLabel(map: Map<String, BigDecimal>) {
        // 计算选中的列数
        val labelCount = selectedColumns.count { it }
        // The footer holds one label per selected column minus the two fixed ones; with all 21
        // selected that is 19 labels.
        val labels = SparseArray<String>(labelCount - 2)

        // 更新每个单元格的汇总标签
        var validIndex = 0
        for (i in selectedColumns.indices) {
            if (!selectedColumns[i]) continue
            if (validIndex  < 2) { // 跳过前两列（机构编码和名称）
                validIndex++
                continue
            }
            val column = validIndex - 2
            val label = when {
                // 汇总列
                i in intArrayOf(2, 12, 17) -> CommonUtils.formatMoneyScale(map[titles[i]], BillUtils.priceScale)
                i in intArrayOf(3, 7, 8, 9, 11, 13, 18, 20) -> if (!isCanViewAmount())"***" else CommonUtils.formatMoneyScale(map[titles[i]], BillUtils.decimalPlaces)
                // 成本列，根据权限显示
                i in intArrayOf(10, 14) -> if (isCanViewAmount() && isCanViewCost()) CommonUtils.formatMoneyScale(map[titles[i]], BillUtils.decimalPlaces) else "***"
                // 其他列不显示汇总
                else -> ""
            }
            labels.put(column, label)
            validIndex++
        }

        // 更新适配器汇总标签
        (adapter as TableAdapter).updateFooter(labels, labelCount - 2)
    }

    override fun onExtraHook() {
        val itemsName = arrayOf("显示停用", "赠品计入销售成本")
        // The dialog receives a copy, so resource changes only when the choices are confirmed. On
        // confirm the choices are copied back and the data reloads from the start; cancelling
        // leaves the options and the table unchanged.
        DialogUtils.showMultiChoiceDialogWithDefaults(context, itemsName, resource.copyOf(),
            object : DialogUtils.OnMultiChoiceConfirm {
                override fun onChoicesConfirmed(choice: BooleanArray?, isCanceled: Boolean) {
                    if (!isCanceled) {
                        choice!!.forEachIndexed { index, item ->
                            resource[index] = item
                        }
                        resetAndLoad()
                    }
                }
            }, true
        )
    }
}
