/*
 * Shows the batch rows for one transfer-detail ID, lets the user tick rows and enter quantities,
 * and returns the ticked rows to the caller. onCreate reads the extras and sends request 183, and
 * onDataLoaded appends the returned rows to the adapter. bindHolder draws each row and attaches
 * the toggle and focus listeners, which write the "clk" and "num" keys straight into that row's
 * map. onActionViewClick reads those keys from every adapter row, copies the checked rows, checks
 * their quantities against maxNum, and hands them back through BillUtils.pendingBundle with result
 * code 183.
 */
package com.fensatra.t1fxzyb.activity

import adapters.DataAdapter
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AbsListView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.fensatra.light.R
import utils.BillUtils
import utils.CommonUtils
import utils.DialogUtils
import utils.ListParcelable
import views.XListView
import java.math.BigDecimal
import java.util.HashMap

class ImportHistoryPcResult : BaseListActivity2() {

    /**
     * Comes from the "调单明细ID" extra and defaults to 0. It is sent with every request and written
     * into each selected row on confirm.
     */
    private var detailId: Int = 0
    /**
     * Upper limit for the total quantity of all checked rows. It defaults to 0 when the extra is
     * missing.
     */
    private var maxNum: Int = 0

    /**
     * onCreate and onLoadMore both call this. The request code 183 is the same value later passed
     * to setResult.
     */
    private fun fetchDetail() {
        loadingCanceller.requestObjects(this, 183, detailId, BaseApplication.getUserID())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        drawerEnabled = false
        titleClickable = true
        searchLayoutVisible = false
        pullRefreshEnabled = false
        pullLoadEnabled = false
        actionVisible = true
        actionIconRes = R.drawable.editok
        detailId = intent.getIntExtra("调单明细ID", 0)
        maxNum = intent.getIntExtra("maxNum", 0)
        titleText = intent.getStringExtra("title")
        fetchDetail()
        // While the user drags the list, scroll state 1 dismisses the keyboard, so it does not
        // stay open over rows that have scrolled away.
        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                if (scrollState == 1) {
                    clearFocusAndHideKeyboard()
                }
            }
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}
        })
    }

    /**
     * Rows are appended, never replaced, so each later load adds to the rows already in the list.
     */
    override fun onDataLoaded(responseContext: MutableList<Map<String, String>>, restParams: Array<String>, isEmpty: Boolean) {
        super.onDataLoaded(responseContext, restParams, isEmpty)
        if (!isEmpty) {
            adapter.addAll(responseContext)
        }
    }

    override fun loadContent() {
        val view = listView
        // Reading adapter here is what first creates the lazy adapter.
        view.adapter = adapter
    }

    override fun onLoadMore() {
        super.onLoadMore()
        fetchDetail()
    }

    override fun onActionViewClick() {
        super.onActionViewClick()
        clearFocusAndHideKeyboard()
        // Copies each checked row into a new HashMap, so the key changes below do not alter the
        // rows the adapter is still showing.
        val checked = adapter.items.filter { CommonUtils.isTrue(it["clk"]) }.map { HashMap(it) }
        // Adds up each copy's "num". Each copy is then rewritten: "num" moves to "数量", and the
        // detail ID and a type of "2" are added. Example: checked rows with num "3" and "2.5" give
        // a sum of 5.5.
        val sum = checked.fold(BigDecimal(0), { acc, m ->
            val num = CommonUtils.toBigDecimal(m["num"])
            acc.add(num).also {
                m.put("数量", m["num"] ?: "")
                m.put("调单明细ID", detailId.toString())
                m.put("调单类型", "2")
                m.remove("num")
            }
        })
        // With the sum of 5.5 and maxNum of 5, this toast appears and nothing is returned.
        if (sum > CommonUtils.toBigDecimal(maxNum)) {
            DialogUtils.showToast(this, "勾选商品批次的本次数量合计大于可执行数量！")
            return
        }
        // This also catches the case where no row is checked, because the fold then returns its
        // starting value of zero.
        if (sum.compareTo(CommonUtils.toBigDecimal(0)) == 0) {
            DialogUtils.showToast(this, "未填写商品批次的数量！")
            return
        }
        // Rejects a confirm where one checked row has no quantity, even if other rows make the
        // total nonzero.
        if (checked.any { CommonUtils.toBigDecimal(it["数量"]).compareTo(BigDecimal(0)) == 0 }) {
            DialogUtils.showToast(this, "所勾选批次未填写数量！")
            return
        }
        val intent = Intent()
        val bundle = Bundle()
        if (checked.isNotEmpty()) {
            bundle.putParcelable("selected", ListParcelable(checked))
            // The selected rows travel in the shared BillUtils.pendingBundle field, and the result
            // Intent carries only the "ok" flag. The caller must read pendingBundle to get them.
            BillUtils.pendingBundle = bundle
            intent.putExtra("ok", true)
        }
        setResult(183, intent)
        finish()
    }

    /**
     * The adapter is built on first use. Its rows are plain maps that the listeners below update
     * in place, and those maps are the state onActionViewClick reads.
     */
    private val adapterLazy = lazy {
        object : DataAdapter<Map<String, String>>(this@ImportHistoryPcResult) {

            override fun getLayoutId(): Int = R.layout.order_product_detail

            override fun bindHolder(holder: ViewHolder, position: Int) {
                // The row has to be mutable, because the toggle and focus listeners store "clk"
                // and "num" in it.
                val item = getItem(position) as? MutableMap<String, String> ?: return
                val proName = holder.findView<TextView>(R.id.product_name)
                val proNo = holder.findView<TextView>(R.id.no)
                val unit = holder.findView<TextView>(R.id.unit)
                val spec = holder.findView<TextView>(R.id.spec)
                val number = holder.findView<TextView>(R.id.number)
                val price = holder.findView<TextView>(R.id.price)
                val model = holder.findView<TextView>(R.id.disprice)
                val disMoney = holder.findView<TextView>(R.id.total_money)
                val available = holder.findView<TextView>(R.id.notes)
                val storeNumber = holder.findView<TextView>(R.id.storenumb)
                val goodsType = holder.findView<TextView>(R.id.goodstype)
                val inputNum = holder.findView<EditText>(R.id.inputNum)
                val choice = holder.findView<CheckBox>(R.id.choice)
                val tax = holder.findView<TextView>(R.id.tax)
                val taxPrice = holder.findView<TextView>(R.id.taxPrice)
                val taxMoney = holder.findView<TextView>(R.id.taxMoney)
                // The shared layout is reused here: the stock and inspection fields are hidden,
                // and the input box and checkbox are shown.
                holder.findView<TextView>(R.id.stock_hw).visibility = View.GONE
                holder.findView<TextView>(R.id.stock_name).visibility = View.GONE
                holder.findView<TextView>(R.id.inspectionnum).visibility = View.GONE
                holder.findView<View>(R.id.inputlayout).visibility = View.VISIBLE
                goodsType.visibility = View.VISIBLE
                choice.visibility = View.VISIBLE

                val ss = SpannableStringBuilder(BillUtils.concatAll("单据编号:", item["单据编号"]))
                // The underline starts at index 5, the length of the "单据编号:" prefix, so only the
                // document number is underlined.
                ss.setSpan(UnderlineSpan(), 5, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                goodsType.text = ss
                proName.text = BillUtils.concatAll("名称:", item["商品名称"])
                proName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                proNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                goodsType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                proName.setTextColor(Color.BLACK)
                proNo.setTextColor(Color.BLACK)
                goodsType.setTextColor(Color.BLACK)
                proNo.text = BillUtils.concatAll("编码:", item["商品编码"])
                spec.text = BillUtils.concatAll("单据日期:", item["单据日期"])
                available.text = BillUtils.concatAll("数量:", CommonUtils.formatMoneyScale(item["数量"], BillUtils.priceScale))

                // One toggle object is shared by the checkbox and the whole row container, so
                // tapping either one selects or deselects the row in the same way.
                val toggle = SelectToggleListener(item, inputNum, choice)
                choice.isChecked = CommonUtils.isTrue(item["clk"])
                // A missing or zero "num" shows an empty box instead of a formatted zero.
                inputNum.setText(if (CommonUtils.toBigDecimal(item["num"]).toDouble() == 0.0) "" else CommonUtils.formatMoneyScale(item["num"], BillUtils.priceScale))
                choice.setOnClickListener(ClickListenerAdapter(toggle))
                // When focus leaves the box, a nonzero value is saved to "num" and the row is
                // checked. A zero value only unchecks the row and leaves any earlier "num" in
                // place.
                inputNum.onFocusChangeListener = object : View.OnFocusChangeListener {
                    override fun onFocusChange(v: View?, hasFocus: Boolean) {
                        if (!hasFocus) {
                            val value = CommonUtils.toBigDecimal((v as TextView).text.toString())
                            val clear = value.compareTo(BigDecimal.ZERO) == 0
                            if (!clear) item["num"] = value.toPlainString()
                            item["clk"] = (!clear).toString()
                            choice.isChecked = !clear
                        } else {
                            (v as EditText).setOnEditorActionListener { v, actionId, _ ->
                                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == 2 || actionId == EditorInfo.IME_ACTION_NEXT) {
                                    // Both lookups go through the activity's view cache and return
                                    // the same list view.
                                    val lv = getCachedView(com.fensatra.light.R.id.containlist) as XListView
                                    val containlist = getCachedView(com.fensatra.light.R.id.containlist) as XListView
                                    lv.smoothScrollToPositionFromTop(containlist.lastVisiblePosition, 0)
                                }
                                false
                            }
                        }
                    }
                }
                holder.findView<View>(R.id.container).setOnClickListener(ClickListenerAdapter(toggle))

                // The document-number line is shown for display only and does not respond to taps.
                goodsType.isEnabled = false
                unit.text = BillUtils.concatAll("单位:", item["单位"])
                number.text = BillUtils.concatAll("仓库:", item["仓库"])
                spec.text = BillUtils.concatAll("货位:", item["货位"])
                model.text = BillUtils.concatAll("批次:", item["批次"])
                price.text = BillUtils.concatAll("批号:", item["批号"])
                tax.text = BillUtils.concatAll("出厂日期:", item["出厂日期"])
                taxPrice.text = BillUtils.concatAll("保质期截止日期:", item["保质期截止日期"])
                // The "库存赠品" flag is shown as 是 when true and 否 otherwise.
                val free = CommonUtils.isTrue(item["库存赠品"])
                disMoney.text = BillUtils.concatAll("库存赠品:", if (free) "是" else "否")
                storeNumber.text = BillUtils.concatAll("成本单价:", item["成本单价"])
                available.text = BillUtils.concatAll("出库数量:", item["出库数量"])
                taxMoney.text = BillUtils.concatAll("已退入库数量:", item["已退入库数量"])
            }
        }
    }

    val adapter: DataAdapter<Map<String, String>> get() = adapterLazy.value

    // Toggles a row's selection; when selected without an entered quantity,
    // the quantity defaults to outbound minus already returned (not below zero).
    private class SelectToggleListener(
        private val item: MutableMap<String, String>,
        private val inputNum: EditText,
        private val checkBox: CheckBox,
    ) : (View) -> Unit {

        /**
         * Implementing the function type lets an instance be passed straight to
         * ClickListenerAdapter.
         */
        override fun invoke(v: View) {
            onToggle(v)
        }

        /**
         * Example: the box is empty, outbound quantity is 10 and 4 have already been returned, so
         * "num" becomes 6. If 12 had been returned, the -2 result is raised to 0. Deselecting
         * removes "num", so the next select works the value out again.
         */
        fun onToggle(v: View) {
            val shouldSelect = !CommonUtils.isTrue(item["clk"])
            item["clk"] = shouldSelect.toString()
            if (shouldSelect) {
                var num = CommonUtils.toBigDecimal(inputNum.text.toString())
                if (num.signum() == 0) {
                    val issued = CommonUtils.toBigDecimal(item["出库数量"])
                    val returned = CommonUtils.toBigDecimal(item["已退入库数量"])
                    num = issued.subtract(returned)
                }
                if (num < BigDecimal.ZERO) num = BigDecimal.ZERO
                item["num"] = num.toPlainString()
            } else {
                item.remove("num")
            }
            checkBox.isChecked = shouldSelect
            val value = CommonUtils.toBigDecimal(item["num"])
            // The box is refreshed from the stored value, so a quantity that was clamped or
            // computed appears in it straight away.
            inputNum.setText(if (value.toDouble() == 0.0) "" else CommonUtils.formatMoneyScale(item["num"], BillUtils.priceScale))
        }
    }

    /**
     * Created on first lookup. Each view is found once and then kept for the life of the activity.
     */
    private var viewCache: HashMap<Int, View>? = null

    fun getCachedView(id: Int): View {
        if (viewCache == null) viewCache = HashMap()
        return viewCache!!.getOrPut(id) { findViewById(id) }
    }
}
