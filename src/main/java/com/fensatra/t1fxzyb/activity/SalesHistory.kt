/*
 * Shows a paged list of one product's sales lines (product name, unit, price), filtered by goods,
 * partner, store, department, staff and a date range taken from the launching intent. onCreate
 * reads the filters, sets the start date three months back and fires the first query. Each
 * non-empty result is appended, and page advances so the next pull-up asks for the following page.
 * Choosing a new range in datePopup clears the list and restarts at page 1. The price stays masked
 * as "***" until ConfigLoader grants "查看金额权限".
 */
package com.fensatra.t1fxzyb.activity

import utils.CommonUtils
import android.os.Bundle
import android.view.View
import android.widget.TextView
import adapters.DataAdapter
import com.fensatra.light.R
import utils.BillUtils
import utils.BillUtils.concatAll
import utils.BillUtils.scale
import utils.ConfigLoader
import utils.ConfigLoader.ConfigMap
import utils.DateFilterPopup
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.properties.Delegates

class SalesHistory : BaseListActivity2() {
    private var goodsId = 0
    private var partnerId = 0
    private var storeId = 0
    private var staffId = 0
    private var departId = 0
    /**
     * One-based page sent with each request; it advances only on a non-empty result and is reset
     * to 1 on a new date range.
     */
    var page = 1
    /**
     * Defaults to today; startDate is filled in onCreate.
     */
    var endDate = BillUtils.dateFormat.format(Date())
    var startDate:String = ""
    val datePopup by lazy {
        DateFilterPopup.create().apply {
            val popView = this@SalesHistory.layoutInflater.inflate(R.layout.popdate, null)
            popView.findViewById<View>(R.id.custom).visibility = View.VISIBLE
            // Setting page back to 1 before queryOrders makes the new range start from its first
            // page, not where the old list stopped.
            setClickListener(createDateClickListener { s, end, _ ->
                startDate = s
                endDate = end
                adapter.clear()
                this@apply.dismiss()
                page = 1
                queryOrders()
            })
            contentView = popView
        }
    }
    /**
     * Each assignment, even to the same value, rebinds the visible rows, so prices swap between
     * "***" and the formatted DisPrice once permissions arrive.
     */
    var showPrice:Boolean by Delegates.observable(false) { _, _, _ -> adapter.notifyDataSetChanged() }
    val adapter by lazy { object : DataAdapter<Map<String, String>>(this@SalesHistory) {
        override fun getLayoutId(): Int {
            return R.layout.edchoice
        }

        override fun bindHolder(holder: ViewHolder, position: Int) {

            val proName = holder.findView<TextView>(R.id.name)
            val proNo = holder.findView<TextView>(R.id.notes)
            val goodsType = holder.findView<TextView>(R.id.number)
            // The view ids don't match their content: number shows ProdName, notes shows DWname,
            // and name shows the price.
            getItem(position)?.let { bean: Map<String, String> ->
                proNo.visibility =View.VISIBLE
                goodsType.text = concatAll("商品名称", ':', bean["ProdName"])
                goodsType.setTextSize(2, 16f)
                proNo.text = concatAll("单位", ':', bean["DWname"])
                proName.text = concatAll("售价", ':', if (showPrice) CommonUtils.formatMoneyScale(bean["DisPrice"], scale) else "***")
            }
        }
    } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        drawerEnabled = false
        titleClickable = true
        searchLayoutVisible = false
        pullRefreshEnabled = false
        pullLoadEnabled = true
        actionVisible = false
        // Missing extras default to 0 and are passed on to the query as they are.
        goodsId = intent.getIntExtra("商品ID", 0)
        partnerId = intent.getIntExtra("partnerid", 0)
        departId = intent.getIntExtra("depart", 0)
        staffId = intent.getIntExtra("staff", 0)
        storeId = intent.getIntExtra("storeId", 0)
        titleText = intent.getStringExtra("title")
        // Three months back from now, e.g. a date in month 5 gives a start in month 2, formatted
        // with BillUtils.dateFormat.
        val calendar = Calendar.getInstance(Locale.CHINA)
        calendar.add(Calendar.MONTH, -3)
        startDate = BillUtils.dateFormat.format(calendar.time)
        queryOrders()
    }

    private fun queryOrders() {
        // Requests pages of 20 rows for the current page, date range and filters, plus the
        // logged-in user's ID.
        loadingCanceller.requestObjects(this, 130, 20, page, startDate, endDate, goodsId, partnerId, storeId, BaseApplication.getUserID(), departId, staffId)
    }

    override fun loadContent() {
        listView.adapter = adapter
        // Price visibility is decided asynchronously here; until onLoaded runs, showPrice stays
        // false and rows show "***".
        ConfigLoader(this, "ordergoods").load(object : ConfigLoader.PermissionCallback {

            override fun onLoaded(permission: ConfigMap) {
                showPrice = CommonUtils.isTrue(permission["查看金额权限"])
            }
        })
    }

    override fun onLoadMore() {
        super.onLoadMore()
        queryOrders()
    }

    override fun onTitleClick() {
        super.onTitleClick()
        datePopup.showAtAnchor(titleView)
    }

    override fun onDataLoaded(result: List<Map<String, String>>?, columns: Array<String>?, isEmpty: Boolean) {
        super.onDataLoaded(result, columns, isEmpty)
        // An empty result neither appends nor advances page, so the next load-more asks for the
        // same page again.
        if (!isEmpty) {
            adapter.addAll(result)
            page++
        }
    }
}
