/*
 * Lets the user pick order detail lines to import into a bill. It pages rows from one of three
 * server SQL queries and drops lines whose IDs arrive in the sorted listIDs argument. Each row's
 * selection lives in its adapter map: 'clk' marks it checked and 'num' holds the quantity to
 * import, both written by the row's checkbox and focus listeners. Batches picked in a separate
 * activity are stored per line in selectedByListId and summed into 'num'. onEmptyHook gathers the
 * checked rows, expands them through expandItem and hands them back via BillUtils.pendingBundle
 * with result code 133.
 */
package fragments

import utils.CommonUtils
import adapters.DataAdapter
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.UnderlineSpan
import android.util.SparseArray
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AbsListView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import api.ParamsRequestBody
import api.bindToLife
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseActivity
import com.fensatra.t1fxzyb.activity.BaseApplication
import com.fensatra.t1fxzyb.activity.ImportHistoryPcResult
import com.fensatra.t1fxzyb.activity.Orders_Detail
import entry.SqlDataResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.util.Locale
import utils.BillUtils
import utils.ConfigLoader
import utils.DialogUtils
import utils.ListParcelable
import views.XListView

class ProductSelectFragment : BaseListFragment2() {

    /**
     * Stays -1 until loadArguments runs, which falls back to 0 when importBillId is absent; it
     * picks the title, the query branch, the quantity cap and the batch button.
     */
    private var billType = -1

    // kept sorted so that loadData can binary-search it
    private var listIds: IntArray = IntArray(0)
    /**
     * Maps a row's 调单明细ID to the batch rows returned by the batch picker. onActivityResult fills
     * it and expandItem reads it, so a line with an entry here is exported once per batch.
     */
    private val selectedByListId = SparseArray<List<Map<String, String>>>()

    override fun loadArguments(bundle: Bundle) {
        super.loadArguments(bundle)
        billType = bundle.getInt("importBillId", 0)
        // A missing listIDs array keeps the empty array, so nothing is filtered out.
        listIds = bundle.getIntArray("listIDs") ?: listIds
        // The sort must happen here, before any loadData call, because the row filter uses
        // binarySearch, which is only meaningful on a sorted array.
        listIds.sort()
    }

    override fun showTotalCount() {
        super.showTotalCount()
        // The search bar and the total count are hidden; this screen only offers the paged list
        // and the action button.
        requireView().findViewById<LinearLayout>(com.fensatra.light.R.id.SearchLayout).visibility = View.GONE
        showActionView = true
        actionResId = R.drawable.editok
        // Only the title depends on billType here; unknown types fall back to the generic order
        // label.
        fragmentTitle = when (billType) {
            1 -> "销售单商品选择"
            6 -> "销售订单商品选择"
            3 -> "进货退货单商品选择"
            4 -> "商品选择"
            135 -> "入库商品选择"
            136 -> "出库商品选择"
            else -> "订单商品选择"
        }
        // Pull-to-refresh is off and load-more is on, so rows only grow page by page through
        // loadData.
        pullRefreshEnabled = false
        pullLoadEnabled = true
        requireView().findViewById<TextView>(com.fensatra.light.R.id.totalcount).visibility = View.GONE
        requireView().findViewById<XListView>(com.fensatra.light.R.id.containlist).setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // When the user starts dragging the list, focus is cleared and the keyboard hidden
                // through the activity, when it is a BaseActivity.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    (activity as? BaseActivity)?.clearFocusAndHideKeyboard()
                }
            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loads two permission maps and merges them. Because inMap.putAll(outMap) runs last, an
        // order_type_conf value replaces a systemconfig value under the same key. Until this
        // finishes, permissions may lack keys such as 查看.
        val loader = ConfigLoader(context, "order_type_conf")
        loader.setTypeId(billType)
        loader.permissions
                .flatMap { outMap: ConfigLoader.ConfigMap ->
                    ConfigLoader(context, "systemconfig", billType).permissions.map { inMap ->
                        inMap.putAll(outMap)
                        inMap
                    }
                }
                .subscribe({ map -> permissions.putAll(map) }, { e: Throwable -> DialogUtils.showErrorToast(context, e) })
                .bindToLife(lifecycle)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 183 is the result code of the batch picker. The request code is the adapter position
        // passed in bindHolder, so adapter.getItem(requestCode) finds the row the picker was
        // opened from.
        if (resultCode == 183) {
            // The pending bundle takes priority over the intent extras; the extras are read only
            // when it is null.
            val bundle = BillUtils.pendingBundle ?: data?.extras
            val b = bundle?.getParcelable<ListParcelable<Map<String, String>>>("selected")?.list ?: return
            val item = adapter.getItem(requestCode) as? MutableMap<String, String> ?: return
            // A new pick replaces any earlier batch list for the same 调单明细ID.
            selectedByListId.put(CommonUtils.toInt(item["调单明细ID"]), b)
            item["clk"] = "true"
            // The row becomes checked, and its quantity is the sum of the batch quantities. For
            // example, batches of 2 and 3.5 give num "5.5".
            item["num"] = b.fold(BigDecimal.ZERO) { acc, map ->
                acc.add(CommonUtils.parse(map["数量"]))
            }.toPlainString()
            adapter.notifyDataSetChanged()
        }
    }

    override fun loadData() {
        val request =
                if (orderTypeId == 136 && billType == 1) {
                    dataCapture.querySqlDataWithParams(sqlId = 170,
                            params = ParamsRequestBody(
                                    pageSize,
                                    pageNo,
                                    startDate,
                                    endDate,
                                    orderNo,
                                    partnerId,
                                    stockId,
                                    "",
                                    "",
                                    staffId,
                                    "",
                                    "",
                                    billType,
                                    orderTypeId,
                                    "",
                                    notes,
                                    "",
                                    "",
                                    BaseApplication.getUserID()
                            ))
                } else if (orderTypeId == 136 && billType == 3) {
                    dataCapture.querySqlDataWithParams(sqlId = 171,
                            params = ParamsRequestBody(
                                    pageSize, pageNo, startDate, endDate, orderNo, partnerId, stockId, "", "", staffId, "",
                                    billType, orderTypeId, "", notes, "", "", BaseApplication.getUserID()
                            ))
                } else {
                    dataCapture.querySqlDataWithParams(sqlId = 172,
                            params = ParamsRequestBody(pageSize, pageNo, startDate, endDate, orderNo, partnerId, stockId, "", "", staffId, "",
                                    billType, orderTypeId, "", notes, "", "", BaseApplication.getUserID()))
                }
        // The filtering below runs on the io scheduler; adding rows and stopping the list spinners
        // runs back on the main thread.
        request.observeOn(Schedulers.io())
                .map(object : Function<SqlDataResponse, List<Map<String, String>>> {
                    override fun apply(it: SqlDataResponse): List<Map<String, String>> {
                        val list = it.toMapList()
                        // binarySearch returns a negative value when the ID is absent. Rows whose
                        // 订单明细ID is already in listIds are dropped, so a page can hold fewer rows
                        // than pageSize.
                        return list.filter { listIds.binarySearch(CommonUtils.toInt(it["订单明细ID"])) < 0 }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    adapter.addAll(it)
                    // pageNo advances only on success, so after an error the next load-more asks
                    // for the same page again.
                    pageNo += 1
                    requireView().findViewById<XListView>(com.fensatra.light.R.id.containlist).stopRefresh()
                    requireView().findViewById<XListView>(com.fensatra.light.R.id.containlist).stopLoadMore()
                }, {
                    // On failure, no rows are added, but both spinners are still stopped so the
                    // list does not stay stuck loading.
                    DialogUtils.showErrorToast(context, it)
                    requireView().findViewById<XListView>(com.fensatra.light.R.id.containlist).stopRefresh()
                    requireView().findViewById<XListView>(com.fensatra.light.R.id.containlist).stopLoadMore()
                })
                .bindToLife(lifecycle)
    }

    override fun createAdapter(): DataAdapter<Map<String, String>> = ProductAdapter(context)

    override fun onEmptyHook() {
        // Clearing focus first fires the quantity field's focus-loss listener, which commits any
        // number still being typed into the row's num before the rows are read.
        activity?.window?.currentFocus?.clearFocus()
        val list = mutableListOf<Map<String, String?>>()
        // 0 means no partner has been recorded yet. The first checked row with a positive 往来单位ID
        // sets it, and any later checked row with a different partner stops the export.
        var pcid = 0
        for (item in adapter.items) {
            if (CommonUtils.isTrue(item["clk"])) {
                if (pcid > 0) {
                    if (pcid != CommonUtils.toInt(item["往来单位ID"])) {
                        DialogUtils.showMessageDialog(context, "被调单据不能包含多个往来单位", null)
                        // Returns before setResult, so the screen stays open and nothing is
                        // exported.
                        return
                    }
                } else {
                    pcid = CommonUtils.toInt(item["往来单位ID"])
                }
                list.addAll(expandItem(item))
            }
        }
        val data = Intent()

        // With no checked rows, the activity still finishes with code 133, but without the "ok"
        // extra and without touching pendingBundle.
        if (list.isNotEmpty()) {
            val bundle = Bundle()
            bundle.putParcelable("selected", ListParcelable(list))
            // The rows travel through the static BillUtils.pendingBundle rather than the intent,
            // and only the "ok" flag goes into the intent.
            BillUtils.pendingBundle = bundle
            data.putExtra("ok", true)
        }
        activity?.setResult(133, data)
        activity?.finish()
    }

    /**
     * Turns one selected list row into the field names the target bill expects, then fans it out
     * per chosen batch.
     */
    private fun expandItem(map: Map<String, String?>): List<Map<String, String?>> {
        val item = HashMap(map)
        val num = CommonUtils.parse(map["数量"])
        val numDone = CommonUtils.parse(map["到货数量"])
        // The remaining quantity is 数量 minus 到货数量, floored at zero. For example, 10 ordered and 12
        // received gives "0".
        item["最大可用数量"] = num.subtract(numDone).let { if (it < BigDecimal.ZERO) BigDecimal.ZERO else it }.toPlainString()

        val expire = map["保质期"] ?: ""
        // The first match of INT_PATTERN becomes 保质期. The unit is cut from the original text after
        // as many characters as that match has, so the split lines up only when the match starts
        // at the beginning of the text.
        val m = CommonUtils.INT_PATTERN.matcher(expire)
        item["保质期"] = if (m.find()) { m.group() } else ""
        item["保质期单位"] = expire.substring(item["保质期"]?.length ?: 0, expire.length)

        item["条码"] = map["商品条码"] ?: ""
        item.remove("商品条码")
        item["名称"] = map["商品名称"] ?: ""
        item["规格"] = map["商品规格"] ?: ""
        item["型号"] = map["商品型号"] ?: ""
        item["产地"] = map["商品产地"] ?: ""
        item.remove("商品名称")

        // The original ordered quantity is kept as 限制数量, and 数量 is then replaced by the user's
        // chosen num.
        item["限制数量"] = map["数量"] ?: ""

        item["成本价"] = map["成本价格"] ?: ""

        item["数量"] = map["num"] ?: ""
        item.remove("num")

        item["notes"] = map["商品备注"] ?: ""
        item.remove("商品备注")

        item["源单据编号"] = map["单据编号"] ?: ""

        item["单位名称"] = map["单位"] ?: ""

        item["List_ID"] = map["订单明细ID"] ?: ""

        item["Bill_ID"] = map["订单单据ID"] ?: ""

        item["赠品"] = map["赠品"]?.lowercase(Locale.CHINA) ?: ""

        item["不允许赠送"] = map["不允许赠送"]?.lowercase(Locale.CHINA) ?: ""

        item["仓库ID"] = map["明细仓库ID"] ?: ""
        item["仓库名称"] = map["明细仓库名称"] ?: ""

        // This entry may be null, which is why the map allows nullable values.
        item["SN_Syb"] = map["序列号管理方式"]
        item.remove("单位")
        // one entry per batch chosen for this line, otherwise the line itself
        return selectedByListId.get(CommonUtils.toInt(item["调单明细ID"]))?.map {
            val merged = HashMap(item)
            merged.putAll(it)
            merged["源单据编号"] = it["单据编号"]
            if (CommonUtils.toInt(it["批次"]) != -1) {
                merged["调单类型"] = item["调单类型"]
            }
            merged
        }
                ?: listOf(item)
    }

    override fun openItem(pov: Int) {
        // permissions must already hold a Boolean under 查看. It is filled asynchronously from
        // onViewCreated.
        if (permissions["查看"] as Boolean) {
            // Opens the source order of the row in read-only detail mode. The request code 0 is
            // not otherwise used in the shown code.
            val item = adapter.getItem(pov) as Map<String, String>? ?: return
            val intent = Intent(context, Orders_Detail::class.java)
            val bundle = Bundle()
            bundle.putInt("auditStatus", 2)
            bundle.putInt("billState", 2)
            bundle.putString("单据ID", item["订单单据ID"])
            bundle.putString("审核状态", item["审核状态"])
            bundle.putString("单据状态", item["单据状态"])
            bundle.putString("单据类型", item["单据类型"])
            bundle.putBoolean("inspector", false)
            // This label mapping is separate from the one in showTotalCount and covers different
            // bill types, such as 0 and 5.
            bundle.putString("title", BillUtils.concatAll(when (billType) {
                0 -> "进货单"
                1 -> "销售单"
                5 -> "进货订单"
                6 -> "销售订单"
                135 -> "仓库入库单"
                136 -> "仓库出库单"
                else -> "订单"
            } + "单据详情"))
            bundle.putInt("ordertypeid", billType)
            bundle.putBoolean("importDD", true)
            intent.putExtras(bundle)
            startActivityForResult(intent, 0)
        } else {
            DialogUtils.showToastRes(context, R.string.author_forbidden)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Rows are recycled, so bindHolder sets every visibility and listener again on each bind
     * instead of relying on the holder's previous state.
     */
    inner class ProductAdapter(context: Context?) : DataAdapter<Map<String, String>>(context) {
        override fun getLayoutId(): Int {
            return R.layout.order_product_detail
        }

        override fun bindHolder(holder: ViewHolder, position: Int) {
            val item = getItem(position) as MutableMap<String, String>? ?: return
            val nameView = holder.findView<TextView>(R.id.product_name)
            val noView = holder.findView<TextView>(R.id.no)
            val unitView = holder.findView<TextView>(R.id.unit)
            val specView = holder.findView<TextView>(R.id.spec)
            val numberView = holder.findView<TextView>(R.id.number)
            val priceView = holder.findView<TextView>(R.id.price)
            val discountPriceView = holder.findView<TextView>(R.id.disprice)
            val totalPriceView = holder.findView<TextView>(R.id.total_money)
            val notesView = holder.findView<TextView>(R.id.notes)
            val storeNumberView = holder.findView<TextView>(R.id.storenumb)
            val goodsTypeView = holder.findView<TextView>(R.id.goodstype)
            val inputNumView = holder.findView<EditText>(R.id.inputNum)
            val checkBox = holder.findView<CheckBox>(R.id.choice)
            val taxView = holder.findView<TextView>(R.id.tax)
            val taxPriceView = holder.findView<TextView>(R.id.taxPrice)
            val taxMoneyView = holder.findView<TextView>(R.id.taxMoney)
            // Stock location, stock name and inspection fields are hidden, and the quantity input
            // and checkbox are forced visible for every row.
            holder.findView<TextView>(R.id.stock_hw).visibility = View.GONE
            holder.findView<TextView>(R.id.stock_name).visibility = View.GONE
            holder.findView<TextView>(R.id.inspectionnum).visibility = View.GONE
            holder.findView<View>(R.id.inputlayout).visibility = View.VISIBLE
            goodsTypeView.visibility = View.VISIBLE
            checkBox.visibility = View.VISIBLE
            goodsTypeView.text = SpannableStringBuilder(BillUtils.concatAll("单据编号:", item["单据编号"]))
                    .apply { this.setSpan(UnderlineSpan(), "单据编号:".length, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
            nameView.text = BillUtils.concatAll("名称:", item["商品名称"])
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            noView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            nameView.setTextColor(Color.BLACK)
            noView.setTextColor(Color.BLACK)
            noView.text = BillUtils.concatAll("编码:", item["商品编码"])
            specView.text = BillUtils.concatAll("单据日期:", item["单据日期"])
            discountPriceView.text = BillUtils.concatAll("往来单位:", item["往来单位名称"])
            unitView.text = BillUtils.concatAll("经手人:", item["经手人名称"])
            numberView.text = BillUtils.concatAll("仓库:", item["明细仓库名称"])
            taxView.text = BillUtils.concatAll("税率:", item["税率"])
            // Tax price and tax amount show "***" unless both the amount and the cost permissions
            // allow viewing.
            taxPriceView.text = BillUtils.concatAll("含税单价:", if (isCanViewAmount() && isCanViewCost()) CommonUtils.formatMoneyScale(item["含税单价"], BillUtils.scale) else "***")
            taxMoneyView.text = BillUtils.concatAll("含税金额:", if (isCanViewAmount() && isCanViewCost()) CommonUtils.formatMoneyDefault(item["含税金额"]) else "***")
            // The history batch button appears only for bill type 4, 调单类型 1 or 2, and a 手工指定 cost
            // method. Its request code is the row position, which onActivityResult uses to find
            // the row.
            if (billType == 4) {
                if (CommonUtils.toInt(item["调单类型"]) == 1 || CommonUtils.toInt(item["调单类型"]) == 2) {
                    if ("手工指定" == item["成本算法"]) {
                        holder.findView<View>(R.id.history_pc).visibility = View.VISIBLE
                        holder.findView<View>(R.id.history_pc).setOnClickListener {
                            val bundle = Bundle()
                            bundle.putInt("调单明细ID", CommonUtils.toInt(item["调单明细ID"]))
                            // 数量 is converted to an integer before it is passed as the picker's
                            // maximum.
                            bundle.putInt("maxNum", CommonUtils.toInt(item["数量"]))
                            bundle.putInt("historyPc", 1)
                            bundle.putString("title", "销售-历史出库批次记录")
                            val intent = Intent(context, ImportHistoryPcResult::class.java)
                            intent.putExtras(bundle)
                            this@ProductSelectFragment.startActivityForResult(intent, position)
                        }
                    }
                }
            }
            priceView.visibility = View.GONE
            totalPriceView.visibility = View.GONE
            notesView.text = BillUtils.concatAll("数量:", CommonUtils.formatMoneyScale(item["数量"], BillUtils.priceScale))
            // This permission only changes the label in front of 到货数量, not the value shown.
            if (CommonUtils.isTrue(permissions["销售立账方式"])) {
                storeNumberView.text = BillUtils.concatAll("已执行数量", CommonUtils.formatMoneyScale(item["到货数量"], BillUtils.priceScale))
            } else {
                storeNumberView.text = BillUtils.concatAll("到货数量", CommonUtils.formatMoneyScale(item["到货数量"], BillUtils.priceScale))
            }
            goodsTypeView.setOnClickListener { openItem(position) }
            // Shared by the checkbox and the whole row. Checking with an empty or zero input fills
            // in the remaining quantity: 数量 10 and 到货数量 4 give num "6", and a negative remainder
            // becomes 0. Unchecking removes num.
            val toggler: (View) -> Unit = { _ ->
                val checked = !CommonUtils.isTrue(item["clk"])
                item["clk"] = checked.toString()
                if (checked) {
                    var num = CommonUtils.parse(inputNumView.text.toString())
                    if (num.signum() == 0) {
                        num = (CommonUtils.parse(item["数量"])).subtract(CommonUtils.parse(item["到货数量"]))
                    }
                    item["num"] = (if (num < BigDecimal.ZERO) BigDecimal.ZERO else num).toPlainString()
                } else {
                    item.remove("num")
                }
                checkBox.isChecked = checked
                val realN = CommonUtils.parse(item["num"])
                inputNumView.setText(if (realN.toDouble() == 0.0) "" else CommonUtils.formatMoneyScale(item["num"], BillUtils.priceScale))
            }
            // On focus loss, bill types 136 and 1 cap the typed quantity at 数量 minus 到货数量. For
            // example, typing 8 with 10 ordered and 4 received becomes 6, with a toast.
            inputNumView.onFocusChangeListener = View.OnFocusChangeListener { view, b ->
                if (!b) {
                    val textView = view as TextView
                    var num = CommonUtils.parse(textView.text.toString())
                    if (billType == 136 || billType == 1) {
                        val A = CommonUtils.parse(item["数量"])
                        val B = CommonUtils.parse(item["到货数量"])
                        val diff = A.subtract(B)
                        if (diff < num) {
                            num = diff
                            textView.text = num.toPlainString()
                            DialogUtils.showToast(activity, "本次数量超过可用数量！已自动更改为原值")
                        }
                    }
                    // A zero entry unchecks the row but leaves any earlier num in the map; only
                    // the 'clk' flag changes.
                    if (num.signum() != 0) {
                        item["num"] = num.toPlainString()
                    }
                    item["clk"] = (num.signum() != 0).toString()
                    checkBox.isChecked = num.signum() != 0
                } else {
                    (view as EditText).setOnEditorActionListener { _, actionId: Int, _ ->
                        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                            // On next, go or done, the list scrolls so the last visible row moves
                            // to the top. Returning false lets the keyboard action continue as
                            // usual.
                            requireView().findViewById<XListView>(com.fensatra.light.R.id.containlist).smoothScrollToPositionFromTop(requireView().findViewById<XListView>(com.fensatra.light.R.id.containlist).lastVisiblePosition, 0)
                        }
                        false
                    }
                }
            }
            checkBox.setOnClickListener(toggler)
            // The checkbox and input are restored from the row map, because a recycled holder may
            // still show another row's state.
            val realN = CommonUtils.parse(item["num"])
            checkBox.isChecked = CommonUtils.isTrue(item["clk"])
            inputNumView.setText(if (realN.toDouble() == 0.0) "" else CommonUtils.formatMoneyScale(item["num"], BillUtils.priceScale))
            holder.findView<View>(R.id.container).setOnClickListener(toggler)
        }
    }
}
