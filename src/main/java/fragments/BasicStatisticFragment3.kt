/*
 * Shows settlement bills page by page in a table with columns the user can choose, hidden amount
 * columns and a footer of totals. onCreate sets the column titles, the default selection and an
 * asynchronous permission flag. loadData sends the filter values, takes the trailing totals row
 * off each page into summary, appends the rest and refreshes the footer. setAdapterTitles,
 * bindRowDetails and updateTotalLabel all walk titles and selectedColumns in the same order, and
 * the first two selected columns are handled apart from the scrolling cells. The dialogs in
 * onEmptyHook and onExtraHook change the selected columns or the reconciliation filter.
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
import utils.BillUtils
import utils.ConfigLoader
import utils.DialogUtils
import utils.CommonUtils

class BasicStatisticFragment3 : BaseFragment3() {

    /**
     * Comes from the "settleid" argument, 0 when absent, and is sent as the seventh request value.
     */
    private var settleId = 0
    /**
     * Only the ConfigLoader callback in onCreate sets this, and it only ever raises it to true.
     */
    private var canViewOthers = false

    // ===== 缓存 =====
    private var viewCache74: HashMap<Int, View?>? = null

    // ===== 状态 =====
    private var columnFlags: BooleanArray = BooleanArray(3) { true }

    // 需要遮罩的列范围
    private val maskedColumns = (10..13)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 初始化标题
        val initialTitles = arrayOf(
            "往来单位","单据日期","单据编号","单据类型","经手人","部门",
            "数量","结算次数","结算状态","结算方式","金额",
            "结算金额","未结算金额","优惠金额","结算单位","单据摘要",
            "附加说明","对账状态","结算单位编码","结算单位速记码",
            "结算单位别名","结算单位所属地区","结算单位单位税号",
            "结算单位开户账号","结算单位对口联系人","结算单位联系人",
            "结算单位电子邮件","结算单位移动电话","结算单位联系电话",
            "结算单位传真","结算单位邮政编码","结算单位地址",
            "往来单位编码","往来单位速记码","往来单位别名",
            "往来单位所属地区","往来单位单位税号","往来单位开户账号",
            "往来单位对口联系人","往来单位联系人","往来单位电子邮件",
            "往来单位移动电话","往来单位联系电话","往来单位传真",
            "往来单位邮政编码","往来单位地址"
        )
        // Titles are also the keys into each row map and into summary, so their order fixes the
        // indices: 6 is 数量 and 10..13 run from 金额 to 优惠金额.
        titles = initialTitles

        // 设定默认选中列
        val selectedInit = BooleanArray(titles.size) { it < 18 }
        // Indices 0 to 17, up to 对账状态, start selected.
        selectedColumns = selectedInit

        // 权限校验 —— 是否能查看他人单据
        ConfigLoader(context, "ordergoods").load { result ->
            val map = result as HashMap<*, *>
            if (map["查看他人过账单据"] as Boolean) {
                canViewOthers = true
            }
        }
    }

    override fun loadData() {
        // Values are appended in a fixed order. The three reconciliation flags follow as 1 or 0,
        // then a constant 1, then the user ID, so the default flags add 1,1,1,1,userId.
        val params = mutableListOf<Any>(
            177,
            pageSize,
            pageNo,
            startDate,
            endDate,
            partnerId,
            settleId,
            staffId,
            0,
            billState,
            auditStatus,
            orderNo,
            notes,
            additional
        )

        // 对账状态筛选参数 (来自 columnFlags 对应的标志)
        params.addAll(columnFlags.map { if (it) 1 else 0 })

        // 固定追加
        params.add(1)

        // 用户ID
        params += BaseApplication.getUserID()

        // The last row of each response holds the totals. It is removed before the append so it
        // never shows as a data row, and its values overwrite the matching summary keys.
        val responseListener = buildResponseListener { rows: MutableList<Map<String, String>>, _: Array<String> ->

            // 读取合计 (最后一条)
            val controlMap = rows.removeAt(rows.lastIndex)

            // 刷新summary
            controlMap.forEach { (k, v) ->
                summary[k] = CommonUtils.toBigDecimal(v)
            }

            // 追加数据
            adapter.addAll(rows)
            // The page number advances only inside the response handler, so the next call asks for
            // the following page.
            pageNo++
            updateTotalLabel(summary)
        }

        dataCapture.requestList(
            responseListener,
            params
        )
    }

    override fun loadArguments(bundle: Bundle) {
        super.loadArguments(bundle)
        settleId = bundle.getInt("settleid", 0)
    }

    override fun updateTotalLabel(summary: Map<String, BigDecimal>) {

        // 读取要显示的列(前2个显示列不计入)
        val displayCount = selectedColumns.count { it } - 2
        val footerParams = SparseArray<String>(displayCount)

        var colIndex = 0
        var displayIndex = 0

        selectedColumns.forEach { selected ->
            if (selected) {
                if (displayIndex >= 2) {
                    // Amount columns show their total or "***" without permission. Quantity is
                    // formatted with priceScale, and the other columns stay blank. With the
                    // default selection, 数量 is the seventh selected column, so it lands in footer
                    // slot 4.
                    val value = when (colIndex) {
                        in maskedColumns ->
                            if (isCanViewAmount()) CommonUtils.formatMoneyDefault(summary[titles[colIndex]]) else "***"
                        6 -> CommonUtils.formatMoneyScale(summary[titles[colIndex]], BillUtils.priceScale)
                        else -> ""
                    }

                    footerParams.put(displayIndex - 2, value)
                }

                displayIndex++
            }

            colIndex++
        }

        (adapter as TableAdapter).updateFooter(footerParams, displayCount)
    }

    override fun onEmptyHook() {
        // 打开 自定义 字段选择
        DialogUtils.showMultiChoiceDialogMin(
            context,
            titles,
            selectedColumns.clone(),
            object : DialogUtils.OnMultiChoiceConfirm {
                override fun onChoicesConfirmed(selected: BooleanArray, selectAll: Boolean) {
                    if (!selectAll) {
                        // Copies into the existing array so every holder of selectedColumns sees
                        // the change. Headers, footer and rows are then rebuilt in that order, and
                        // the step is skipped when selectAll is true.
                        System.arraycopy(selected, 0, selectedColumns, 0, selected.size)

                        setAdapterTitles(adapter as TableAdapter)
                        updateTotalLabel(summary)
                        adapter.notifyDataSetChanged()
                    }
                }
            },
            false,
            2
        )
    }

    override fun onExtraHook() {
        DialogUtils.showMultiChoiceDialogWithDefaults(
            context,
            arrayOf("已对账", "部分对账", "未对账"),
            columnFlags.clone(),
            object : DialogUtils.OnMultiChoiceConfirm {
                override fun onChoicesConfirmed(selected: BooleanArray, selectAll: Boolean) {
                    if (!selectAll) {
                        // The array is replaced and then reloaded through resetAndLoad, so the new
                        // flags reach the next request's values.
                        columnFlags = selected
                        resetAndLoad()
                    }
                }
            },
            true
        )
    }

    /* ======================================================
       方法：行数据绑定
       ====================================================== */
    override fun <T : DataAdapter<Map<String, String>>.ViewHolder>  bindRowDetails(
        holder: T,
        position: Int,
        showAmount: Boolean
    ) {
        // Leaves the row unbound when the adapter has no item at this position.
        val item = adapter.getItem(position) ?: return

        val vh = holder as TableAdapter.RowHolder

        // visibleIndex counts selected columns. Afterward, cells from visibleIndex - 2 onward are
        // hidden, so cells left over from a wider earlier selection don't show.
        var visibleIndex = 0
        // The first cell serves as the template when a row has fewer cells than selected columns.
        val templateTextView: TextView = vh.cellLayout.getChildAt(0) as TextView

        // Each cell is one fifth of the screen width, and the width is set only when it differs.
        val screenDiv5 = (adapter as TableAdapter).getScreenWidth() / 5

        titles.indices.forEach { titleIndex ->
            if (selectedColumns[titleIndex]) {
                val childView = if (visibleIndex < 2)
                    vh.titleColumn.getChildAt(visibleIndex)
                else
                    vh.cellLayout.getChildAt(visibleIndex - 2)

                // A missing child becomes a new limited TextView added to cellLayout.
                val tv = childView as? TextView
                    ?: adapter.addLimitTextView(vh.cellLayout, templateTextView)

                tv.visibility = View.VISIBLE

                // Rows decide masking by showAmount and format with BillUtils.scale, while the
                // footer checks isCanViewAmount.
                when (titleIndex) {
                    in maskedColumns ->
                        tv.text = if (showAmount) CommonUtils.formatMoneyScale(item[titles[titleIndex]], BillUtils.scale) else "***"
                    else ->
                        tv.text = item[titles[titleIndex]]
                }

                visibleIndex++

                if (tv.width != screenDiv5) {
                    tv.width = screenDiv5
                }
            }
        }

        // 隐藏未用子列
        ((visibleIndex - 2)..titles.lastIndex)
            .map { vh.cellLayout.getChildAt(it) }
            .forEach { it?.visibility = View.GONE }
    }

    /* ======================================================
       激活 Adapter 多列标题
       ====================================================== */
    override fun setAdapterTitles(adapter: TableAdapter) {
        // Headers are the selected titles in title order, which matches the cell order in
        // bindRowDetails.
        adapter.setColumns(
            titles
                .filterIndexed { index, _ ->
                    selectedColumns[index]
                }
                .toTypedArray()
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so they are dropped.
        clearViewCache()
    }

    /**
     * The map is created on first use. When the root view is missing, this returns null without
     * caching. A null lookup is stored but searched again on the next call.
     */
    fun getCachedView(id: Int): View? {
        if (viewCache74 == null) viewCache74 = hashMapOf()

        var v = viewCache74!![id]
        if (v == null) {
            val root = view ?: return null
            v = root.findViewById(id)
            viewCache74!![id] = v
        }
        return v
    }

    override fun openItem(position: Int) {
    }

    fun clearViewCache() {
        viewCache74?.clear()
    }
}
