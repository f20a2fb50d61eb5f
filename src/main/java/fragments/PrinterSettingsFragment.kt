/*
 * Customer sales report table that can be printed on a Bluetooth receipt printer. loadData fetches
 * a page of rows whose last entry is a summary row; that row fills totals and, through
 * updateTotalLabel, the footer. bindRowDetails puts the first two visible columns in the fixed
 * title column and the rest in the scrolling cells. printType is read from user preferences in
 * onCreate, changed in onEmptyHook's dialog and saved in onDestroyView. onExtraHook packs the
 * report into the arguments and prints to the saved printer or hands off to BluetoothMain.
 */
package fragments

import utils.PreferenceHelper
import utils.CommonUtils
import adapters.TableAdapter
import adapters.DataAdapter
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import api.bindToLife
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseActivity
import com.fensatra.t1fxzyb.activity.BaseApplication
import com.fensatra.t1fxzyb.activity.BluetoothMain
import java.math.BigDecimal
import kotlin.math.max
import app.orderprint.SalesReceiptPrinter
import utils.BillUtils
import utils.DialogUtils
import utils.ListParcelable
import views.XListView

class PrinterSettingsFragment : BaseFragment3() {
    // 打印机类型标识
    private var printType: Int = 0

    // 各个字段的合计。
    private var totals: MutableMap<String, BigDecimal> = mutableMapOf()

    // 本方法在创建视图前执行
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 初始化列标题及布尔值数组
        titles = arrayOf("序号", "客户名称", "客户编码", "销售金额", "实收金额", "欠款金额", "整单优惠")
        // Every column starts visible; the array length follows titles, which has seven entries.
        selectedColumns = BooleanArray(titles.size) { true }
        // 获取用户偏好设置
        printType = PreferenceHelper.getUserValue(requireContext(), "${PrinterSettingsFragment::class.java.simpleName}printerType", printType)
    }

    // 视图销毁时保存当前打印机的类型
    override fun onDestroyView() {
        super.onDestroyView()
        PreferenceHelper.putUserValue(requireContext(), "${PrinterSettingsFragment::class.java.simpleName}printerType", printType)
    }

    // 设置视图的隐藏及显示
    override fun showTotalCount() {
        // 禁用下拉刷新
        pullRefreshEnabled = false
        requireView().findViewById<LinearLayout>(R.id.SearchLayout).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.totalcount).visibility = View.GONE
        showSecAction = true
        actionResId = com.fensatra.light.R.drawable.ic_settings_white_48dp
        secActionResId = com.fensatra.light.R.drawable.ic_print_black_24dp
    }

    // 数据加载程序
    override fun loadData() {
        dataCapture.requestList(buildResponseListener { loadedList, _ ->
            // 倒数第一项为临时合计总数
            val summary = loadedList.removeAt(loadedList.lastIndex)
            // 进行合计
            summary.forEach { totals[it.key] = CommonUtils.parse(it.value) }
            // 数据检查，是否读取出数据
            if (loadedList.isNotEmpty()) {
                adapter.addAll(loadedList)
                pageNo++
            }
            // 更新合计栏
            updateTotalLabel(totals)
            // 请求成功，隐藏footview
            requireView().findViewById<XListView>(R.id.containlist).stopRefresh()
            requireView().findViewById<XListView>(R.id.containlist).stopLoadMore()
        }, listOf(180, 20, pageNo, startDate, endDate, staffId, partnerId, stockId, BaseApplication.getUserID()))
    }

    override fun updateTotalLabel(summary: Map<String, BigDecimal>) {
        // 设上标签文字
        val labels = SparseArray<String>()
        // Only money columns 3 to 6 get text. Each selected column from index 2 goes to footer
        // slot index - 2, so 销售金额 (index 3) fills slot 1. Slots are not shifted when an earlier
        // column is hidden.
        titles.forEachIndexed { index, s ->
            val text = when (index) {
                in 3..6 -> {
                    CommonUtils.formatMoneyScale(summary[s], BillUtils.priceScale)
                }
                else -> {
                    ""
                }
            }
            if (index > 1 && selectedColumns[index]) {
                labels.put(index - 2, text)
            }
        }
        (adapter as TableAdapter).updateFooter(labels, titles.size - 2)
    }

    override fun onEmptyHook() {
        DialogUtils.showSingleChoiceDialogAt(
            context,
            "选择打印机类型",
            arrayOf("58打印机", "80打印机", "110打印机"),
            printType,
            true,
            object : DialogUtils.OnSingleChoiceConfirm {
                override fun onItemChosen(item: String?, whichButton: Int) {
                    // A negative whichButton is ignored; 0, 1 and 2 map to the three printer sizes
                    // in list order.
                    if (whichButton >= 0) {
                        printType = whichButton
                    }
                }
            }
        )
    }

    override fun onExtraHook() {
        // The values are written straight into the fragment's own arguments; if there are none,
        // bundle is null.
        val bundle = arguments?.apply {
            putBoolean("report", true)
            putString("报表名称", fragmentTitle)
            putString("开始日期", startDate)
            putString("结束日期", endDate)
            putInt("printType", printType)
            putParcelable("list", ListParcelable<Map<String, String>>(adapter.getItems()))
            // Each total is stored under its column name plus 合计, so 实收金额 becomes 实收金额合计.
            totals.forEach { (t, u) -> putString("${t}合计", CommonUtils.formatMoneyDefault(u)) }
        }
        val defaultPrinter = PreferenceHelper.getUserValue(requireContext(), "default_print", "")
        // The saved printer is used only when it is a non-empty, well-formed Bluetooth address;
        // otherwise the user picks one in BluetoothMain.
        if (defaultPrinter.isNotEmpty() && BluetoothAdapter.checkBluetoothAddress(defaultPrinter)) {
            (activity as? BaseActivity)?.showLoadingDialog(false)
            SalesReceiptPrinter(defaultPrinter)
                .build(requireNotNull(bundle))
                .connect(requireContext())
                .subscribe(
                    {
                        if (it) {
                            DialogUtils.showToast(context, "打印成功")
                        } else {
                            DialogUtils.showToast(context, "打印失败")
                        }
                        (activity as? BaseActivity)?.setAddToTop(false)
                    },
                    {
                        DialogUtils.showToast(context, "打印失败${it.message}")
                        (activity as? BaseActivity)?.setAddToTop(false)
                    }
                ).bindToLife(lifecycle)
        } else {
            // 启动蓝牙连接界面
            val intent = Intent(activity, BluetoothMain::class.java)
            // The bundle reaches BluetoothMain through the static BillUtils.pendingBundle, which
            // is set before the activity starts.
            BillUtils.pendingBundle = bundle
            startActivityForResult(intent, 0)
        }
    }

    // 绑定一行的单元格，前两列位于固定标题列，其余位于滚动区域
    override fun <T : DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(
        viewHolder: T,
        position: Int,
        itemType: Boolean
    ) {
        val holder = viewHolder as TableAdapter.RowHolder
        val customer = adapter.getItem(position) ?: return
        val firstView = holder.cellLayout.getChildAt(0) as TextView
        val viewWidth = (adapter as TableAdapter).screenWidth / 5
        // 绑定单元值
        var m = 0
        // m counts visible columns in order. The first two go to titleColumn children 0 and 1, and
        // later ones go to cellLayout child m - 2. A missing TextView is added with
        // addLimitTextView from the first cell.
        for (i in titles.indices) {
            if (selectedColumns[i]) {
                val view = (if (m < 2) {
                    holder.titleColumn.getChildAt(m)
                } else {
                    holder.cellLayout.getChildAt(m - 2)
                } as? TextView) ?: adapter.addLimitTextView(holder.cellLayout, firstView)
                m++
                view.visibility = View.VISIBLE
                view.apply {
                    // Column 0 shows the row number position + 1, columns 3 to 6 show money at
                    // BillUtils.priceScale, and the rest show the raw value stored under the
                    // column title.
                    when (i) {
                        0 -> {
                            // 第一个索引为序列号
                            text = (position + 1).toString()
                        }
                        in 3..6 -> {
                            text = CommonUtils.formatMoneyScale(customer[titles[i]], BillUtils.priceScale)
                        }
                        else -> {
                            text = customer[titles[i]]
                        }
                    }
                    if (width != viewWidth) width = viewWidth
                }
            }
        }
        // Cells left over from a recycled row are hidden from index m - 2 up to the larger of
        // titles.lastIndex and the last child. With four visible columns, cells 2 onward are
        // hidden.
        for (i in m -2 .. max(titles.lastIndex, holder.cellLayout.childCount - 1)) {
            val view = holder.cellLayout.getChildAt(i)
            if (null != view) {
                view.visibility = View.GONE
            }
        }
    }
    // 本页面ListView不实行点击功能
    override fun openItem(position: Int) {
    }
}
