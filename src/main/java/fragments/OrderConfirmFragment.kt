/*
 * Shows a paged table of bills with eight columns, where the first two columns sit in a fixed
 * title column and the others sit in scrolling cells. `loadData` fetches one page through query
 * 162 and appends its rows, then redraws the footer from `summary`, which `accumulateTotals` keeps
 * adding to. Opening a row only records its position. `onEmptyHook` then checks two permission
 * flags, fetches the bill header (call 57) and its lines (call 58) into the shared `bundle`, and
 * opens `BillActivity`. When that screen returns result code 159, the list is reset and reloaded.
 */
package fragments

import adapters.TableAdapter
import adapters.DataAdapter
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.widget.TextView
import api.ParamsRequestBody
import api.bindToLife
import app.bill.BillData
import app.bill.GoodsItem
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseApplication
import com.fensatra.t1fxzyb.activity.BillActivity
import java.math.BigDecimal
import utils.BillUtils
import utils.CommonUtils
import utils.ConfigLoader
import utils.DialogUtils
import views.XListView

class OrderConfirmFragment : BaseFragment3() {

    /**
     * Stays -1 until `openItem` runs, and `onEmptyHook` does nothing while it is negative, so a
     * row must be opened first.
     */
    private var selectedPosition = -1
    /**
     * Collects the values across the header and detail calls; `fetchOrderDetail` receives this
     * same object as its parameter and also writes to the field.
     */
    private var bundle: Bundle = android.os.Bundle()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this result code reloads the list; the request code is never checked.
        if (resultCode == 159) {
            resetAndLoad()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order of these titles fixes the indices used elsewhere: index 3 is the footer
        // summary column, and index 4 is formatted or masked as an amount.
        val parts = arrayOf(
            "\u5355\u636e\u65e5\u671f", "\u5355\u636e\u7f16\u53f7", "\u8981\u8d27\u673a\u6784\u540d\u79f0",
            "\u8981\u8d27\u6570\u91cf", "\u8981\u8d27\u603b\u989d", "\u786e\u8ba4\u72b6\u6001",
            "\u9644\u52a0\u8bf4\u660e", "\u5355\u636e\u6458\u8981"
        )
        titles = parts
        selectedColumns = BooleanArray(titles.size) { true }
    }

    override fun showTotalCount() {
        super.showTotalCount()
        scrollEnabled = false
        actionResId = com.fensatra.light.R.drawable.handle
    }

    override fun loadData() {
        dataCapture.querySqlDataWithParams(sqlId = 162, params = ParamsRequestBody(
                this.pageSize, this.pageNo, this.startDate, this.endDate, this.orderNo,
                this.branchId, this.departId, 0, BaseApplication.getUserID(), this.staffId,
                0, 0, BaseApplication.getUserID()
            )).map(responseHandler).subscribe({ response ->
            val list = response.toMapList()
            // Appends every row except the last; a 21-row response adds 20 rows.
            adapter.addAll(list.subList(0, list.size - 1))
            updateTotalLabel(summary)
            // The page number advances only on success, so a failed page is requested again with
            // the same number.
            pageNo++
        }, { error ->
            val listView = requireView().findViewById<XListView>(R.id.containlist)
            // Both indicators are stopped because the list may be in either refresh or load-more
            // state.
            listView.stopRefresh()
            listView.stopLoadMore()
            DialogUtils.showErrorToast(context, error)
        }, {
            val listView = requireView().findViewById<XListView>(R.id.containlist)
            listView.stopRefresh()
            listView.stopLoadMore()
        }).bindToLife(lifecycle)
    }

    override fun updateTotalLabel(map: Map<String, BigDecimal>) {
        // Footer cells are keyed by column index minus two, because the first two columns live in
        // the title column.
        val summaryText = SparseArray<String>()
        for (i in titles.indices) {
            var text = ""
            when (i) {
                0, 1, 2, 5, 6, 7 -> text = ""
                3 -> text = CommonUtils.formatMoneyScale(map[titles[i]], BillUtils.priceScale)
                4 -> text = if (isCanViewAmount()) CommonUtils.formatMoneyDefault(map[titles[i]]) else "***"
            }
            // Columns 0 and 1 never reach the footer, and hidden columns are skipped while the
            // others keep their i-2 slot; for example, column 3 goes to slot 1 and column 4 to
            // slot 2.
            if (i > 1 && selectedColumns[i]) {
                summaryText.put(i - 2, text)
            }
        }
        (adapter as TableAdapter).updateFooter(summaryText, titles.size - 2)
    }

    override fun openItem(position: Int) {
        selectedPosition = position
    }

    override fun onEmptyHook() {
        // With no opened row, the empty hook is a no-op.
        if (selectedPosition < 0) return

        ConfigLoader(activity, "order_type_conf").apply {
            setTypeId(159)
            load(object : ConfigLoader.PermissionCallback {
                override fun onLoaded(value: ConfigLoader.ConfigMap) {
                    @Suppress("UNCHECKED_CAST")
                    val permissions = value as HashMap<String, Any?>
                    // The flags are checked in order, and the first missing one shows its toast
                    // and ends the flow.
                    if (!CommonUtils.isTrue(permissions["\u5f55\u5165"])) {
                        DialogUtils.showToast(
                            this@OrderConfirmFragment.activity,
                            "\u4f60\u6ca1\u6709\u6743\u9650\u6267\u884c\u8be5\u884c\u4e3a"
                        )
                    } else if (!CommonUtils.isTrue(permissions["\u53d1\u8d27\u673a\u6784\u5904\u7406"])) {
                        DialogUtils.showToast(
                            this@OrderConfirmFragment.activity,
                            "\u65e0\u53d1\u8d27\u673a\u6784\u5904\u7406\u6743\u9650"
                        )
                    } else {
                        // A null item at the saved position silently stops the flow.
                        val item = adapter.getItem(selectedPosition) as Map<String, String>?
                        if (item != null) {
                            bundle.putString("\u8981\u8d27\u6570\u91cf", item["\u8981\u8d27\u6570\u91cf"] ?: "")
                            // The row's `SumMoney` value is stored under the amount-total title
                            // key.
                            bundle.putString("\u8981\u8d27\u603b\u989d", item["SumMoney"] ?: "")

                            // Header request with arguments 57, 159, 1, the bill ID parsed to an
                            // int, and the user ID.
                            dataCapture.requestList(
                                buildResponseListener { data, _ ->
                                    if (!BillUtils.isEmptyValue(data)) {
                                        // Only the first header row is used; its keys overwrite
                                        // any earlier entries with the same name.
                                        val result = data[0]
                                        for (key in result.keys) {
                                            bundle.putString(key, result[key])
                                        }
                                        // An empty header ends the flow without a message.
                                        fetchOrderDetail(bundle, value)
                                    }
                                },
                                listOf(
                                    57, 159, 1,
                                    CommonUtils.toInt(item["\u5355\u636eID"]),
                                    BaseApplication.getUserID()
                                )
                            )
                        }
                    }
                }
            })
        }
    }

    private fun fetchOrderDetail(bundle: android.os.Bundle, permissions: ConfigLoader.ConfigMap) {
        val responseListener = buildResponseListener { data, _ ->
            if (!BillUtils.isEmptyValue(data)) {
                // Each row is mutated in place to carry a copy of one value under a second key, so
                // the `GoodsItem` copies below include it.
                for (map in data) {
                    val name = map["\u5546\u54c1\u540d\u79f0"] ?: ""
                    (map as MutableMap<String, String>)["\u540d\u79f0"] = name
                }
                this.bundle.putString("ordertypename", "\u673a\u6784\u8981\u8d27\u786e\u8ba4\u5355")
                this.bundle.putInt("ordertypeid", 159)
                // The bill screen takes a bill as the bill detail hands one over: the header of
                // call 57 read into the bill's fields (with the requesting branch), the lines of call
                // 58 as its goods list, each line with its unit, amount and the bill's field bindings.
                BillData.create(this.bundle).run {
                    setList1(data.map { row ->
                        GoodsItem(HashMap<String, Any>(row)).apply {
                            // Unit and amount are copied under the keys the bill screen reads,
                            // falling back to an empty string.
                            put("\u5355\u4f4d\u540d\u79f0", row["\u5355\u4f4d"] ?: "")
                            put("\u91d1\u989d", row["\u53d1\u751f\u91d1\u989d"] ?: "")
                            bindBillFields(requireContext(), 10000.0, this@run, permissions)
                        }
                    })
                    // The branch ID arrives as a string in the header and is parsed to an int.
                    setBranchid(CommonUtils.toInt(bundle.getString("\u8981\u8d27\u673a\u6784ID")))
                    setBranch(bundle.getString("\u8981\u8d27\u673a\u6784\u540d\u79f0", ""))
                }
                this.bundle.putInt(
                    "orderid",
                    CommonUtils.toInt(bundle.get("\u5355\u636eID"))
                )
                this.bundle.putBoolean("edit", true)
                // `BillActivity` receives the bill through this static field rather than through
                // intent extras, so it must be set before the activity starts.
                BillUtils.pendingBundle = this.bundle
                val intent = Intent()
                intent.setClass(requireActivity(), BillActivity::class.java)
                // Request code 0; `onActivityResult` only looks at the result code.
                startActivityForResult(intent, 0)
            }
        }
        // Line request with 58, 159, 1, the unparsed bill ID from the bundle, and the user ID.
        dataCapture.requestObjects(responseListener, 58, 159, 1, bundle.get("\u5355\u636eID"), BaseApplication.getUserID())
    }

    override fun accumulateTotals(data: List<Map<String, String>>) {
        // Mutates `summary` in place; each value whose key contains the total substring is added
        // to the running total, so rows holding 10.50 and 4.50 leave 15.00 under that key.
        val sumMap = this.summary
        for (item in data) {
            for (entry in item.entries) {
                if (entry.key.contains("\u603b\u989d")) {
                    val oldValue = CommonUtils.toBigDecimal(sumMap[entry.key])
                    val newValue = oldValue.add(CommonUtils.parse(entry.value))
                    sumMap[entry.key] = newValue
                }
            }
        }
        // The base class runs after the totals are updated.
        super.accumulateTotals(data)
    }

    override fun <T : DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(holder: T, position: Int, boolean: Boolean) {
        val item = adapter.getItem(position) as Map<String, String>?
        if (item != null) {
            val rowHolder = holder as TableAdapter.RowHolder
            val layout = rowHolder.cellLayout
            var index = 0
            val template = layout.getChildAt(0) as TextView
            // Every visible cell is sized to one fifth of the adapter's screen width.
            val screen = (adapter as TableAdapter).getScreenWidth() / 5

            for (i in 0 until titles.lastIndex + 1) {
                if (selectedColumns[i]) {
                    // The first two visible columns fill the title column, and later ones fill
                    // `cellLayout` at index minus two.
                    val container = if (index < 2)
                        rowHolder.titleColumn.getChildAt(index)
                    else
                        rowHolder.cellLayout.getChildAt(index - 2)
                    // A slot without a `TextView` gets a new one copied from the first cell.
                    val textView = container as? android.widget.TextView ?: adapter.addLimitTextView(rowHolder.cellLayout, template)
                    textView.visibility = 0

                    // 取值
                    val value = if (i == 4) {
                        // The amount column shows the formatted value only when `boolean` is true,
                        // and asterisks otherwise.
                        if (boolean) CommonUtils.formatMoneyDefault(item[titles[i]]) else "***"
                    } else {
                        item[titles[i]]
                    }
                    textView.text = value
                    index++
                    if (textView.width != screen) {
                        textView.width = screen
                    }
                }
            }

            // 隐藏多余的子视图
            for (i in index - 2..titles.lastIndex) {
                // Hides (`View.GONE`) leftover cells past the last visible column; `getChildAt`
                // returns null beyond the child count, so `?.` skips those indices.
                rowHolder.cellLayout.getChildAt(i)?.visibility = 8
            }
        }
    }

    override fun isSummaryColumn(index: Int): Boolean {
        // True only for footer slot 1, that is, title index 3.
        return index + 2 == 3
    }

    override fun onDestroyView() {
        // Only delegates to the base class.
        super.onDestroyView()
    }
}
