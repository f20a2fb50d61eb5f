/*
 * Shows a paged ranking of staff by order count and order amount, with running totals in a footer
 * line. Orders are loaded only after the "ordergoods" permission callback, which also decides
 * whether amounts are shown. The date popup's buttons reach this activity's onClick; a change of
 * range type recomputes startDate/endDate, clears the list, resets page and totals, then queries
 * again. Tapping a row opens MostDeal for that staff member, passing the same date range and range
 * type.
 */
package com.fensatra.t1fxzyb.activity

import utils.CommonUtils
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import adapters.DataAdapter
import com.fensatra.light.R
import utils.BillUtils
import utils.BillUtils.concatAll
import utils.BillUtils.priceScale
import utils.ConfigLoader
import utils.ConfigLoader.ConfigMap
import utils.DateFilterPopup
import utils.PreferenceHelper
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.properties.Delegates

class StaffSalesRanking: BaseListActivity2() {
    /**
     * Range code: 0 today, 1 this week, 2 this month, 3 this quarter; it is also sent to MostDeal
     * as "QueryType".
     */
    private var rangeType = 0
    private lateinit var moneyCount: TextView

    private val pageSize = 20
    private var page = 1

    private val popup by lazy { DateFilterPopup.create() }

    /**
     * Read once from user preferences, default true; when false the total order count shows "***".
     */
    private val showStockNum: Boolean by lazy { PreferenceHelper.getUserValue(this, "showstock", true) }

    /**
     * Throws if read before the ConfigLoader callback has assigned it.
     */
    var permiss: Map<String, Boolean> by Delegates.notNull()

    /**
     * Both ends start at the server date, so the first query covers that single day.
     */
    private var startDate:String = BillUtils.dateFormat.format(BaseApplication.getServerDate())
    private var endDate:String = BillUtils.dateFormat.format(BaseApplication.getServerDate())

    private val adapter by lazy {
        object : DataAdapter<Map<String, String>>(this) {

            override fun getLayoutId(): Int = com.fensatra.light.R.layout.content_staff_sales_ranking

            override fun bindHolder(holder: ViewHolder?, position: Int) {
                getItem(position)?.let {
                    val rank = holder!!.findView<TextView>(com.fensatra.light.R.id.rank)
                    val name = holder.findView<TextView>(com.fensatra.light.R.id.name)
                    val number = holder.findView<TextView>(com.fensatra.light.R.id.number)
                    val money = holder.findView<TextView>(com.fensatra.light.R.id.money)
                    rank.text = (position + 1).toString()
                    rank.run {
                        // Makes the rank badge square by shrinking both sides to the smaller of
                        // its current width and height.
                        val max = minOf(getWidth(), height)
                        setWidth(max)
                        setHeight(max)
                    }
                    name.text = concatAll("职员", ':', it["职员名称"])
                    number.text = concatAll("成单量", ':', it["成单量"])
                    // isSelectable carries the amount permission here, not row selection; without
                    // it the amount shows "***".
                    money.text = concatAll("成单额", ':', if(isSelectable) it["成单额"] else "***")
                }
            }

        }
    }


    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actionVisible = false
        titleClickable = true
        searchLayoutVisible = false
        titleText = "职员销售排行榜"
        popup.setClickListener(this)
        // The custom button is relabelled "本季" and handled in onClick as the quarter range.
        popup.contentView = layoutInflater.inflate(R.layout.popdate, null, false).apply {
            findViewById<TextView>(R.id.custom).apply {
                text = "本季"
                visibility = View.VISIBLE
            }
        }

        pullLoadEnabled = true
        pullRefreshEnabled = false
        moneyCount = findViewById(R.id.totalcount)
        moneyCount.visibility = View.VISIBLE
        ConfigLoader(this, "ordergoods").load(object : ConfigLoader.PermissionCallback {

            override fun onLoaded(item: ConfigMap) {
                permiss = item
                // A missing permission key counts as false; the first ranking query is sent only
                // after this, so the list stays empty until permissions load.
                adapter.isSelectable = permiss["查看金额权限"] ?: false
                queryRanking()
            }
        })
    }

    override fun loadContent() {
        listView.adapter = adapter
    }

    fun queryRanking() {
        // Sends dates, user ID, page size 20 and the current page; the trailing 0 is passed as it
        // is.
        loadingCanceller.requestObjects(this, 116, startDate, endDate, BaseApplication.getUserID(), pageSize, page, 0)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Kept so that picking the range already shown does nothing further: no clear and no
        // re-query.
        val oldQueryType = rangeType
        when (v!!.id) {

            R.id.today -> {
                rangeType = 0
                val today = Date()
                startDate = BillUtils.dateFormat.format(today)
                endDate = BillUtils.dateFormat.format(today)
                popup.dismiss()
            }

            R.id.month -> {
                rangeType = 2
                val calendar = Calendar.getInstance()
                // Adding 0 months leaves the date unchanged; only the day is moved to the 1st.
                calendar.add(Calendar.MONTH, 0)
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                startDate = BillUtils.dateFormat.format(calendar.time)
                endDate = BillUtils.dateFormat.format(Date())
                popup.dismiss()
            }

            R.id.week -> {
                rangeType = 1
                val now = Date()
                val calendar = Calendar.getInstance()
                // 周一
                calendar[Calendar.DAY_OF_WEEK] = Calendar.MONDAY
                println(calendar.time)
                calendar.firstDayOfWeek = Calendar.MONDAY
                println(calendar.time)
                if (calendar.time.after(now)) {
                    // Subtracting 7 may give a day below 1; the lenient Calendar rolls it back
                    // into the previous month, e.g. day 3 becomes a late day of the prior month.
                    calendar.set(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH] - 7)
                    println(calendar.time)
                }
                startDate = BillUtils.dateFormat.format(calendar.time)
                endDate = BillUtils.dateFormat.format(now)
                popup.dismiss()
            }
            R.id.custom -> {
                rangeType = 3
                val quarterCalendar = Calendar.getInstance()
                // Months are zero-based, so each maps to the first month of its quarter: e.g.
                // month 7 falls in 6..8 and the start becomes day 1 of month 6.
                val quarter = when(quarterCalendar[Calendar.MONTH]) {
                    in 0..2 -> 0
                    in 3..5 -> 3
                    in 6..8 -> 6
                    in 9..11 -> 9
                    else -> quarterCalendar[Calendar.MONTH]
                }
                quarterCalendar[Calendar.MONTH] = quarter
                quarterCalendar[Calendar.DAY_OF_MONTH] = 1
                startDate = BillUtils.dateFormat.format(quarterCalendar.time)
                endDate = BillUtils.dateFormat.format(Date())
                popup.dismiss()
            }

        }
        if (oldQueryType != rangeType) {
            adapter.clear()
            page = 1
            // Totals are zeroed right away, so old figures don't remain while the new range loads.
            moneyCount.text = String.format(Locale.CHINA, "合计成单量:%s\n合计成单额:%s", 0, 0);
            queryRanking()
        }
    }

    override fun onItemClick(position: Int) {
        super.onItemClick(position)
        val intent = Intent(this, MostDeal::class.java)

        // An empty keyword is sent when the row can't be found.
        val keyword = adapter.getItem(position)?.get("职员ID") ?: ""
        intent.putExtra("keyword", keyword)
        intent.putExtra("category", 0)
        intent.putExtra("salesRank", true)
        intent.putExtra("startDate", startDate)
        intent.putExtra("endDate", endDate)
        // This second "category" extra replaces the 0 put above, so MostDeal receives 21.
        intent.putExtra("category", 21)
        intent.putExtra("title", "职员销售单统计")
        intent.putExtra("QueryType", rangeType)
        startActivity(intent)
    }


    override fun onLoadMore() {
        super.onLoadMore()
        queryRanking()
    }

    public override fun onTitleClick() {
        super.onTitleClick()
        popup.showAtAnchor(titleView)
    }

    override fun onDataLoaded(result: List<Map<String, String>>?, columns: Array<String>?, isEmpty: Boolean) {
        super.onDataLoaded(result, columns, isEmpty)
        if (!isEmpty) {
            adapter.addAll(result)
            page++
            val salesOrderCount= if (showStockNum) CommonUtils.formatMoneyScale(CommonUtils.toBigDecimal(result!![0]["合计成单量"]), priceScale) else "***"
            val salesOrderMoney= if (adapter.isSelectable) CommonUtils.formatMoneyScale(CommonUtils.toBigDecimal(result!![0]["合计成单额"]), priceScale) else "***"
            moneyCount.text = String.format(Locale.CHINA, "合计成单量:%s\n合计成单额:%s", salesOrderCount, salesOrderMoney);
        }
    }
}
