/*
 * Lists order lines from bills of a target type so the user can pick some, set quantities and send
 * them back to the calling bill screen. loadArguments reads orderType and sets up the list chrome.
 * onViewCreated reads the line IDs already in use and the amount permission, and installs a search
 * action that resets paging and reloads. loadData fetches a page, drops used lines and appends the
 * rest. Each row's map in the adapter also holds its selection state: the checkbox, row tap and
 * quantity field write "clk" and "num" into it, and onEmptyHook reads these, validates and
 * reshapes the picked rows, then finishes the activity.
 */
package fragments

import utils.CommonUtils
import utils.BillUtils
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AbsListView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import adapters.DataAdapter
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseActivity
import com.fensatra.t1fxzyb.activity.BaseApplication
import com.fensatra.t1fxzyb.activity.Orders_Detail
import utils.ConfigLoader
import utils.DialogUtils
import utils.ListParcelable
import views.XListView
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.regex.Matcher

class OrderSelectFragment : BaseListFragment2() {
    /**
     * Detail IDs of lines already taken, read from the "listIDs" argument; loadData drops rows
     * whose 明细ID matches one of them.
     */
    private var listIds: IntArray = IntArray(0)
    private var orderType: Int = 0
    /**
     * Filled from the "查看金额权限" config entry; when false, type-159 rows show *** instead of
     * amounts.
     */
    private var showAmount: Boolean = true
    /**
     * Every assignment runs ShowNeObserver.afterChange, which relabels the popup's change button
     * to match the new value.
     */
    private var showNe: Boolean by ShowNeObserver(true, true, this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = getArguments()
        if (args != null) {
            // A missing argument keeps the empty array, so nothing is filtered; the array is
            // sorted in place.
            listIds = args.getIntArray("listIDs") ?: listIds
            listIds.sort()
            // Called with a start date, an end date and the id of the control used. R.id.change
            // only flips showNe and keeps the dates; any other id stores the new range. Both paths
            // reset pageNo to 1 and clear the adapter first, so the reload does not append to
            // stale pages.
            searchAction = { stime, etime, flag ->
                pageNo = 1
                adapter.clear()
                if (flag == R.id.change) {
                    showNe = !showNe
                } else {
                    startDate = stime
                    endDate = etime
                }
                loadData()
            }
            // super.onViewCreated runs only inside this branch, after searchAction has been
            // assigned.
            super.onViewCreated(view, savedInstanceState)
            var cl = ConfigLoader(getContext(), "order_type_conf")
            cl.setTypeId(orderTypeId)
            cl = ConfigLoader(getActivity(), "ordergoods")
            cl.load(object : ConfigLoader.PermissionCallback {
                override fun onLoaded(c: ConfigLoader.ConfigMap) {
                    // The callback writes the field, so rows bound before it arrives use the
                    // default true.
                    showAmount = c.get("查看金额权限") as Boolean
                }
            })
        }
    }

    override fun loadData() {
        // The parameter list is positional, so entries must not be reordered. pageNo advances only
        // after a page has been appended.
        dataCapture.requestList(
            this.buildResponseListener(
                lambda = { result, _ ->
                    // Rows already picked elsewhere are dropped, except for orders of type 159
                    if (orderType != 159) {
                        // An explicit iterator lets rows be removed while walking the page; each
                        // row's 明细ID is compared against every entry of listIds.
                        val iter = result.listIterator()
                        while (iter.hasNext()) {
                            val m = iter.next()
                            listIds.forEach {
                                if (CommonUtils.toInt(m["明细ID"]) == it) {
                                    iter.remove()
                                }
                            }
                        }
                    }
                    adapter.addAll(result)
                    pageNo++
                }),
            listOf(
                157,
                pageSize,
                pageNo,
                orderType,
                orderTypeId,
                startDate,
                endDate,
                orderNo,
                "",
                branchId,
                notes,
                additional,
                BaseApplication.getUserID()
            )
        )
    }

    override fun openItem(position: Int) {
        var cl = ConfigLoader(getContext(), "order_type_conf")
        cl.setTypeId(orderTypeId)
        cl.load(object : ConfigLoader.PermissionCallback {
            override fun onLoaded(conf: ConfigLoader.ConfigMap) {
                // The "查看" permission for orderTypeId is checked on every open; when it is false
                // only a toast is shown and no screen starts.
                val permit = conf.get("查看") as Boolean

                if (permit) {
                    // A position with no item ends the callback without starting anything.
                    val src = adapter.getItem(position) ?: return
                    val intent = Intent(getContext(), Orders_Detail::class.java)
                    val b = Bundle()
                    b.putInt("auditStatus", 2)
                    b.putInt("billState", 2)
                    b.putString("单据ID", src["单据ID"])
                    b.putString("审核状态", src["审核状态"])
                    b.putString("单据状态", src["单据状态"])
                    b.putString("单据类型", src["单据类型"])
                    b.putBoolean("inspector", false)
                    // nm picks the title prefix from orderType. For example, 150 gives "机构发货单" and
                    // also passes the row's organization as the 要货机构 pair, while 151 passes it as
                    // the 发货机构 pair. Any other type leaves nm empty, so the title is just "单据详情".
                    var nm = ""
                    if (orderType == 159) {
                        nm = "机构要货确认单"
                    } else if (orderType in intArrayOf(150, 152)) {
                        if (orderType == 150) {
                            nm = "机构发货单"
                        } else {
                            nm = "机构收货单"
                        }
                        b.putString("要货机构名称", src["机构名称"])
                        b.putString("要货机构ID", src["机构ID"])
                    } else if (orderType in intArrayOf(151, 153)) {
                        if (orderType == 151) {
                            nm = "机构收货单"
                        } else {
                            nm = "机构收货退货单"
                        }
                        b.putString("发货机构名称", src["机构名称"])
                        b.putString("发货机构ID", src["机构ID"])
                    }

                    b.putString("机构名称", src["机构名称"])
                    b.putString("机构ID", src["机构ID"])
                    b.putString("title", BillUtils.concatAll(nm + "单据详情"))
                    b.putInt("ordertypeid", orderType)
                    b.putBoolean("offline", false)
                    b.putBoolean("importDD", true)
                    intent.putExtras(b)

                    startActivityForResult(intent, 0)
                } else {
                    DialogUtils.showToastRes(getContext(), R.string.author_forbidden)
                }
            }
        })
    }

    override fun createAdapter(): DataAdapter<Map<String, String>> {
        return object : DataAdapter<Map<String, String>>(getContext()) {

            override fun bindHolder(holder: DataAdapter<Map<String, String>>.ViewHolder, position: Int) {
                // Cast to MutableMap so the toggle and focus handlers can store "clk" and "num" in
                // the same map the adapter holds; that state outlives rebinding and is what
                // onEmptyHook reads.
                val r = getItem(position) as MutableMap<String, String>?
                if (r != null) {
                    var v = holder.findView<TextView>(R.id.product_name)
                    val no = holder.findView<TextView>(R.id.no)
                    val unit = holder.findView<TextView>(R.id.unit)
                    val spec = holder.findView<TextView>(R.id.spec)
                    val model = holder.findView<TextView>(R.id.model)
                    val stock = holder.findView<TextView>(R.id.number)
                    val money = holder.findView<TextView>(R.id.price)
                    val disprice = holder.findView<TextView>(R.id.disprice)
                    val total = holder.findView<TextView>(R.id.total_money)
                    val bt = holder.findView<TextView>(R.id.textView)
                    val byy = holder.findView<TextView>(R.id.available)
                    val ssc = holder.findView<TextView>(R.id.storenumb)
                    val color = holder.findView<TextView>(R.id.goodstype)
                    val inputNum = holder.findView<EditText>(R.id.inputNum)
                    val cb = holder.findView<CheckBox>(R.id.choice)
                    val executed = holder.findView<TextView>(R.id.stock_hw)
                    val memo = holder.findView<TextView>(R.id.stock_name)
                    // Visibility is set explicitly on every bind, then adjusted per orderType
                    // below, so a row's layout depends only on its own data and the fragment's
                    // type.
                    holder.findView<View>(R.id.inputlayout).setVisibility(View.VISIBLE)
                    color.setVisibility(View.VISIBLE)
                    cb.setVisibility(View.VISIBLE)
                    executed.setVisibility(View.GONE)
                    memo.setVisibility(View.GONE)
                    val builder = SpannableStringBuilder(
                        BillUtils.concatAll(
                            "单据编号",
                            ':',
                            r["单据编号"]
                        )
                    )
                    // Index 5 skips the four label characters and the colon that are passed first,
                    // so only the bill number is underlined; this view opens the bill when tapped.
                    builder.setSpan(
                        UnderlineSpan(),
                        5,
                        builder.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    color.setText(builder)
                    v.setText(BillUtils.concatAll("名称", ':', r["商品名称"]))
                    v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                    v.setTextColor(Color.BLACK)
                    spec.setText(BillUtils.concatAll("单据日期", ':', r["单据日期"]))
                    // This choice keys on orderTypeId, while the rest of the row keys on
                    // orderType; with 152 the counterpart organization's code and name are shown.
                    if (orderTypeId == 152) {
                        no.setText(BillUtils.concatAll("机构编号", ':', r["往来机构编码"]))
                        model.setText(BillUtils.concatAll("机构名称", ':', r["往来机构名称"]))
                    } else {
                        no.setText(BillUtils.concatAll("机构编号", ':', r["机构编码"]))
                        model.setText(BillUtils.concatAll("机构名称", ':', r["机构名称"]))
                    }
                    unit.setText(BillUtils.concatAll("经手人", ':', r["经手人名称"]))
                    stock.setText(BillUtils.concatAll("仓库", ':', r["明细仓库名称"]))
                    money.visibility = View.VISIBLE
                    disprice.visibility = View.GONE
                    val ratio = holder.findView<View>(R.id.batchinfo)
                    ratio.visibility = View.GONE
                    bt.setVisibility(View.GONE)
                    total.visibility = View.GONE
                    // Type 159 shows requested, confirmed and executed quantities. Its two amounts
                    // depend on showAmount, while the quantities are always shown.
                    if (orderType == 159) {
                        v.text = BillUtils.concatAll(r["商品名称"])
                        bt.setVisibility(View.VISIBLE)
                        total.visibility = View.VISIBLE
                        stock.setVisibility(View.GONE)
                        executed.setVisibility(View.VISIBLE)
                        memo.setVisibility(View.VISIBLE)
                        money.text =
                            BillUtils.concatAll("要货数量", ':', CommonUtils.formatMoneyScale(r["数量"], BillUtils.priceScale))
                        total.setText(
                            if (showAmount) BillUtils.concatAll(
                                "要货金额",
                                ':',
                                CommonUtils.formatMoneyScale(r["折后金额"], BillUtils.priceScale)
                            ) else "要货金额:" + "***"
                        )
                        bt.setText(
                            BillUtils.concatAll(
                                "确认数量",
                                ':',
                                CommonUtils.formatMoneyScale(r["确认数量"], BillUtils.priceScale)
                            )
                        )
                        ssc.setText(
                            if (showAmount) BillUtils.concatAll(
                                "确认金额",
                                ':',
                                CommonUtils.formatMoneyScale(r["确认金额"], BillUtils.priceScale)
                            ) else "确认金额:" + "***"
                        )
                        executed.setText(
                            BillUtils.concatAll(
                                "已执行数量",
                                ':',
                                CommonUtils.formatMoneyScale(r["到货数量"], BillUtils.priceScale)
                            )
                        )
                        memo.setText(BillUtils.concatAll("单据摘要", ':', r["摘要"]))
                        byy.setText(BillUtils.concatAll("附加说明", ':', r["附加说明"]))
                    } else {
                        unit.text = BillUtils.concatAll("单位", ':', r["单位"])
                        stock.setText(BillUtils.concatAll("商品编码", ':', r["商品编码"]))

                        // The other layout shows the summary in remark_name; the stock_name view
                        // fetched earlier stays hidden here.
                        val memo = holder.findView<TextView>(R.id.remark_name)
                        executed.setVisibility(View.VISIBLE)
                        memo.setVisibility(View.VISIBLE)
                        executed.setText(
                            BillUtils.concatAll(
                                "已执行数量",
                                ':',
                                CommonUtils.formatMoneyScale(r["到货数量"], BillUtils.priceScale)
                            )
                        )
                        money.text =
                            BillUtils.concatAll("单据数量", ':', CommonUtils.formatMoneyScale(r["数量"], BillUtils.priceScale))
                        ssc.setText(
                            BillUtils.concatAll("单据金额",
                                ':',
                                CommonUtils.formatMoneyScale(r["含税金额"], BillUtils.priceScale)
                            )
                        )
                        memo.setText(BillUtils.concatAll("摘要", ':', r["摘要"]))

                        byy.setText(BillUtils.concatAll("附加说明", ':', r["附加说明"]))
                    }
                    color.setOnClickListener({
                        openItem((position))
                    })

                    // Flips "clk" and stores it as a string in the row map. Checking fills "num"
                    // from the input or the fallback below, and unchecking removes "num".
                    // Afterwards the checkbox and input are rewritten from the map, and a zero
                    // quantity shows as an empty field.
                    val toogleCheck = { v: View ->
                        val clk = !CommonUtils.isTrue(r["clk"])
                        r["clk"] = clk.toString()
                        if (clk) {
                            // An empty input falls back to the quantity still open on the order
                            var c = CommonUtils.parse(inputNum.text.toString())
                            if (c.compareTo(BigDecimal.ZERO) == 0) {
                                if (orderType != 159) {
                                    c = CommonUtils.parse(r["数量"])
                                } else {
                                    val sc = CommonUtils.parse(r["确认数量"])
                                    val dh = CommonUtils.parse(r["到货数量"])
                                    // For type 159 the fallback is the confirmed quantity minus
                                    // what has arrived, e.g. 确认数量 10 and 到货数量 4 give 6.
                                    c = sc - dh
                                }
                            }
                            // A negative remainder, e.g. 3 confirmed against 5 arrived, is stored
                            // as "0" rather than -2.
                            r["num"] = if (c >= BigDecimal.ZERO) c.toPlainString() else "0"
                        } else {
                            r.remove("num")
                        }
                        cb.setChecked(clk)
                        inputNum.setText(if (CommonUtils.parse(r["num"]).toDouble() == 0.0) "" else CommonUtils.formatMoneyScale(
                            r["num"],
                            BillUtils.priceScale
                        ))
                    }
                    cb.setOnClickListener(toogleCheck)
                    // The editor-action listener is installed each time the field gains focus.
                    // Losing focus commits the typed value: a nonzero entry becomes "num" and
                    // checks the row, and zero unchecks it.
                    inputNum.onFocusChangeListener = object : View.OnFocusChangeListener {
                        override fun onFocusChange(v: View?, hasFocus: Boolean) {
                            if (hasFocus) {
                                (v as EditText).setOnEditorActionListener(object : TextView.OnEditorActionListener {
                                    override fun onEditorAction(
                                        v: TextView?,
                                        actionId: Int,
                                        event: KeyEvent?
                                    ): Boolean {
                                        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                                            // On next, go or done, the list scrolls so its last
                                            // visible row moves to the top, bringing following
                                            // rows into view.
                                            requireView().findViewById<XListView>(com.fensatra.light.R.id.containlist).smoothScrollToPositionFromTop(requireView().findViewById<XListView>(com.fensatra.light.R.id.containlist).lastVisiblePosition, 0)
                                        }
                                        // Returning false leaves the IME action to its default
                                        // handling.
                                        return false
                                    }
                                })
                            } else {
                                val c = CommonUtils.parse((v as TextView).text.toString())
                                val clk = c.compareTo(BigDecimal.ZERO) == 0
                                if (!clk) {
                                    r["num"] = c.toPlainString()
                                }
                                r["clk"] = (!clk).toString()
                                cb.isChecked = !clk
                            }
                        }
                    }

                    // Restores the checkbox and input from the row map, because a bound view may
                    // have shown another row before.
                    val num = CommonUtils.parse(r["num"])
                    cb.setChecked(CommonUtils.isTrue(r["clk"]))
                    inputNum.setText(if (num.toDouble() == 0.0) "" else CommonUtils.formatMoneyScale(
                        r["num"],
                        BillUtils.priceScale
                    ))
                    val container = holder.findView<View>(R.id.container)
                    // Tapping anywhere on the row toggles the same way as the checkbox.
                    container.setOnClickListener(toogleCheck)
                }
            }

            /**
             * Type 159 uses its own row layout; every other type shares the second one.
             */
            override fun getLayoutId(): Int = if (orderType == 159
                ) R.layout.order_jgproduct_detail else R.layout.order_jgother_product_detail
        }
    }


    override fun onEmptyHook() {

        // Clearing focus first fires the quantity field's focus-loss handler, so a value still
        // being typed is stored in "num" before the rows are read.
        activity?.window?.currentFocus?.clearFocus()
        val selected = ArrayList<HashMap<String?, String?>?>()

        // Every checked row must share one counterpart organization: 机构ID for type 159, 往来机构ID
        // otherwise. An ID of 0 or below leaves orgId unset, so the next row sets it instead.
        var orgId = 0
        run {
            adapter.items.forEach {
                if (CommonUtils.isTrue(it["clk"])) {
                    val id = if (orderType == 159) {
                        CommonUtils.toInt(it["机构ID"])
                    } else {
                        CommonUtils.toInt(it["往来机构ID"])
                    }
                    if (orgId <= 0) {
                        orgId = id
                    } else if (orgId != id) {
                        DialogUtils.showMessageDialog(
                            getContext(),
                            "所选订单不能包含多个往来机构", null
                        )
                        // This return leaves onEmptyHook itself, so after the dialog the activity
                        // stays open with its selection intact.
                        return
                    }
                    // The argument defaults to 1 when absent; with no arguments at all the value
                    // is null and the check is skipped.
                    val overLimit = arguments?.getInt("overLimit", 1)
                    if (overLimit == 1) {
                        val c = CommonUtils.parse(it["num"])
                        val n = CommonUtils.parse(it["数量"])
                        val dh = CommonUtils.parse(it["到货数量"])
                        val remain = n - dh
                        // The entered quantity may not exceed 数量 minus 到货数量, e.g. 10 ordered with
                        // 7 arrived allows at most 3, so 4 is rejected. The message says 入库 for
                        // orderTypeId 151, 152 or 159 and 出库 otherwise.
                        if (c > remain) {
                            var msg = "系统设置不允许超订单" + (if (orderTypeId in intArrayOf(
                                    151,
                                    152,
                                    159
                                )
                            ) "入库" else "出库") + "，\"${it["商品名称"]}\"录入数量大于可用数量"
                            DialogUtils.showMessageDialog(getContext(), msg, null)
                            return
                        }

                    }

                    // The row is copied into a new map, so the renames below leave the adapter's
                    // row unchanged.
                    val map = HashMap<String?, String?>(it)
                    val exp =
                        (map["保质期"]) ?: ""
                    // Shelf life is split into its leading number and the unit text after it
                    val m: Matcher = CommonUtils.INT_PATTERN.matcher(exp)
                    // The first match becomes 保质期. The characters after that many leading
                    // characters become 保质期单位, so if "12" is matched in "12月", the unit is "月".
                    val num: String = if (m.find()) m.group() else ""
                    map["保质期"] = num
                    val unit = exp.substring(num.length, exp.length)
                    map["保质期单位"] = unit
                    val p5 = (map["条码"]) ?: ""
                    map["条码"] = p5
                    val mnc = map["商品名称"] ?: ""
                    map["名称"] = mnc
                    val p4 = map["商品规格"] ?: ""
                    map["规格"] = p4
                    val p3 = map["商品型号"] ?: ""
                    map["型号"] = p3
                    map.remove("商品名称")
                    // The bill's own quantity moves to 限制数量, and 数量 now carries the user's picked
                    // quantity.
                    val maxNum = map["数量"] ?: ""
                    map["限制数量"] = maxNum
                    val num1 = map["num"] ?: ""
                    map["数量"] = num1
                    map.remove("num")
                    val notes = (map["商品备注"]) ?: ""
                    map["notes"] = notes
                    map.remove("商品备注")
                    val srcBillNo = (map["单据编号"]) ?: ""
                    map["源单据编号"] = srcBillNo
                    var wrhouseid = map["明细仓库ID"] ?: ""
                    map.put("仓库ID", wrhouseid)
                    val wrhouseName = (map["明细仓库名称"]) ?: ""
                    map["仓库名称"] = wrhouseName
                    // When the discount is nonzero, 单价 is recomputed as 折后单价 times
                    // BillUtils.HUNDRED divided by 折扣. HALF_EVEN rounding keeps the scale of the
                    // product.
                    if (CommonUtils.toInt(map["折扣"]) != 0) {
                        val p = CommonUtils.parse(map["折后单价"]).multiply(BillUtils.HUNDRED)
                            .divide((CommonUtils.parse(map["折扣"])), RoundingMode.HALF_EVEN)
                        map.put(
                            "单价",
                            p.toPlainString()
                        )
                    }

                    map["单位名称"] = map["单位"] ?: ""
                    map["List_ID"] = map["明细ID"] ?: ""
                    map["Bill_ID"] = map["单据ID"] ?: ""

                    // Location management goes under outTray for orderTypeId 150 or 153, and under
                    // inTray for every other type.
                    if (orderTypeId in intArrayOf(150, 153)) {
                        map["outTray"] = map["货位管理方式"]
                    } else {
                        map["inTray"] = map["货位管理方式"]
                    }

                    map["SN_Syb"] = map["序列号管理方式"]
                    map.remove("单位")
                    selected.add(map)
                }
            }
        }
        // Result 133 is always sent. "ok" and the pending bundle are only set when at least one
        // row was picked. The list itself travels through BillUtils.pendingBundle, not through
        // the intent.
        val intent = Intent()
        if (selected.isNotEmpty()) {
            val b = Bundle()
            b.putParcelable("selected", ListParcelable(selected))
            BillUtils.pendingBundle = b
            intent.putExtra("ok", true)
        }

        activity?.setResult(133, intent)
        activity?.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun loadArguments(args: Bundle) {
        super.loadArguments(args)
        // The type of the bills listed here, which the opening bill page passes as targetTypeId.
        orderType = args.getInt("targetTypeId")
        fragmentTitle = "单据列表"
        // Hides the search bar, the change button and the total count. Only paging by pulling up
        // is enabled.
        requireView().findViewById<LinearLayout>(com.fensatra.light.R.id.SearchLayout).setVisibility(View.GONE)
        showActionView = true
        actionResId = R.drawable.editok
        pullRefreshEnabled = false
        pullLoadEnabled = true
        val tv = datePopup.getContentView().findViewById<TextView>(R.id.change)
        tv.setVisibility(View.GONE)
        tv.setText("显示所有订单")
        val totalSize = requireView().findViewById<TextView>(com.fensatra.light.R.id.totalcount)
        totalSize.setVisibility(View.GONE)
        requireView().findViewById<XListView>(com.fensatra.light.R.id.containlist).setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            }

            // A touch scroll clears focus and hides the keyboard, which also commits any quantity
            // being edited through its focus-loss handler.
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    val activity = activity
                    if (activity is BaseActivity) {
                        activity.clearFocusAndHideKeyboard()
                    }
                }
            }
        })
    }
}
