package fragments

import adapters.DataAdapter
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.TextView
import capture.DataCallback
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseApplication
import com.fensatra.t1fxzyb.activity.Orders_Detail
import java.math.BigDecimal
import java.util.Date
import kotlin.math.abs
import utils.BillUtils
import utils.CommonUtils
import utils.ConfigLoader
import utils.DateFilterPopup
import utils.DialogUtils
import views.XListView

/**
 * Paged list of bills for the query in its arguments (what a filter form passed on: "startdate",
 * "enddate", "ordertypeid", "staffid", "partnerid", ...): a search box, a total line and an
 * XListView that pulls to refresh and loads the next page at the bottom. Subclasses change the
 * request (loadData), the rows (createAdapter, bindRowDetails) and what a tap opens (openItem).
 */
open class BaseListFragment2 : ToolbarFragment() {

    var pageNo = 1
    var pageSize = 20
    var startDate = ""
    var endDate = ""
    var orderTypeId = 0
    var orderNo = ""
    var staffId = 0
    var partnerId = 0
    var departId = 0
    var goodsId = 0
    var stockId = 0
    var branchId = 0
    var trayId = 0
    var billState = 2
    var auditStatus = 0
    var notes = ""
    var additional = ""

    /** The bill types a statistic counts, as the filter form's comma-separated codes. */
    var filterBills = ""
    var isOffline = false

    /** Offline bills: state 2 lists the finished ones, the others the drafts. */
    val isComplete: Boolean
        get() = billState == 2

    /** Sum of the "金额" of the rows shown, kept by the lists that show one. */
    var totalMoney: BigDecimal = BigDecimal.ZERO

    var pullRefreshEnabled = true
    var pullLoadEnabled = true

    /** Module rights ("yw", "dd", ...) and the ordergoods settings ("查看金额权限", ...). */
    val permissions = mutableMapOf<String, Boolean>()

    lateinit var adapter: DataAdapter<Map<String, String>>

    /**
     * What a date range picked in the title popup does; by default it becomes the query's range
     * and the list starts again.
     */
    var searchAction: (String, String, Int) -> Unit = { start, end, _ ->
        startDate = start
        endDate = end
        resetAndLoad()
    }

    val datePopup: DateFilterPopup by lazy {
        DateFilterPopup.create().also {
            it.inflateLayout(context, R.layout.popdate)
            it.setClickListener(it.createDateClickListener { start, end, id -> searchAction(start, end, id) })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_basic_statistic, container, false)
    }

    /** Whether a list that reloads while reading its arguments has already asked for its first page. */
    private var loadRequested = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadRequested = false
        val listView = view.findViewById<XListView>(R.id.containlist)
        adapter = createAdapter()
        listView.adapter = adapter
        listView.setXListViewListener(object : XListView.XListViewListener {
            override fun onRefresh() {
                refreshHead()
            }

            override fun onLoadMore() {
                adapter.isAddToTop = false
                loadData()
            }
        })
        // The refresh header counts as a list position, so rows are reported without it.
        listView.setOnItemClickListener { _, _, position, _ ->
            val row = position - listView.headerViewsCount
            if (row in 0 until adapter.count) openItem(row)
        }
        val searchText = view.findViewById<AutoCompleteTextView>(R.id.search_text)
        view.findViewById<View>(R.id.search_button).setOnClickListener { resetAndLoad() }
        view.findViewById<View>(R.id.imageButton).setOnClickListener { searchText.setText("") }
        searchText.imeOptions = EditorInfo.IME_ACTION_SEARCH
        searchText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) resetAndLoad()
            false
        }
        ConfigLoader(context, "model").load { permissions.putAll(it) }
        ConfigLoader(context, "ordergoods").load {
            permissions.putAll(it)
            // Amounts are masked until the settings are known.
            adapter.notifyDataSetChanged()
        }
        loadArguments(arguments ?: Bundle())
        showTotalCount()
        listView.setPullRefreshEnable(pullRefreshEnabled)
        listView.setPullLoadEnable(pullLoadEnabled)
        if (!loadRequested) loadData()
    }

    /**
     * Reads the query from the arguments. Ids may have been stored as numbers or as text; some
     * callers put the staff as "EmpID", the warehouse as "storeid" and the state as "BillState".
     */
    protected open fun loadArguments(bundle: Bundle) {
        startDate = bundle.getString("startdate", "")
        endDate = bundle.getString("enddate", "")
        orderTypeId = CommonUtils.toInt(bundle.get("ordertypeid"))
        orderNo = BillUtils.toStringOrEmpty(bundle.get("orderno"))
        staffId = CommonUtils.toInt(bundle.get("staffid") ?: bundle.get("EmpID"))
        partnerId = CommonUtils.toInt(bundle.get("partnerid"))
        departId = CommonUtils.toInt(bundle.get("departid"))
        goodsId = CommonUtils.toInt(bundle.get("goodsid"))
        stockId = CommonUtils.toInt(bundle.get("stockid") ?: bundle.get("storeid"))
        branchId = CommonUtils.toInt(bundle.get("branchid"))
        trayId = CommonUtils.toInt(bundle.get("trayId"))
        billState = bundle.getInt("billState", bundle.getInt("BillState", 2))
        auditStatus = CommonUtils.toInt(bundle.get("auditStatus"))
        notes = BillUtils.toStringOrEmpty(bundle.get("notes"))
        additional = BillUtils.toStringOrEmpty(bundle.get("additional"))
        filterBills = BillUtils.toStringOrEmpty(bundle.get("filterBills"))
        isOffline = bundle.getBoolean("offline", false)
        // A list opened after an inspection starts searched for the inspected bill ("filter").
        view?.findViewById<AutoCompleteTextView>(R.id.search_text)?.setText(BillUtils.toStringOrEmpty(bundle.get("filter")))
        // The bills saved locally (offline=true) are read from the offline file.
        if (isOffline) dataCapture = utils.DataProviderFactory.createDataProvider(requireContext(), 2)
    }

    /**
     * Sets up the total line under the search box; lists without one override this with nothing.
     */
    protected open fun showTotalCount() {
        requireView().findViewById<TextView>(R.id.totalcount).visibility = View.VISIBLE
    }

    /**
     * The bills of the query (call 72), a page at a time; offline lists also send whether the
     * finished bills are wanted.
     */
    protected open fun loadData() {
        val params = mutableListOf<Any>(
            72, startDate, endDate, orderTypeId, orderNo,
            staffId, partnerId, stockId,
            auditStatus, BaseApplication.getUserID(),
            view?.findViewById<AutoCompleteTextView>(R.id.search_text)?.text?.toString() ?: "",
            pageSize, pageNo, additional, billState - 1, 0,
            abs((arguments?.getInt("dateType", 0) ?: 0) - 1)
        )
        if (isOffline) params.add(if (isComplete) 1 else 0)
        dataCapture.requestList(buildResponseListener { rows, _ ->
            if (!adapter.isAddToTop) {
                pageNo++
                adapter.addAll(rows)
            } else {
                adapter.replaceHead(rows)
                requireView().findViewById<XListView>(R.id.containlist).setRefreshTime(Date())
            }
            updateTotalLabel(mapOf())
        }, params)
    }

    /**
     * The callback of one page: rows and column names go to lambda, then the list stops loading
     * and its footer says whether more may follow. A failure is shown as a toast.
     */
    fun buildResponseListener(lambda: (MutableList<Map<String, String>>, Array<String>) -> Unit): DataCallback {
        return object : DataCallback {
            override fun onDataLoaded(data: List<Map<String, String>>, keys: Array<String>, isEmpty: Boolean) {
                val listView = view?.findViewById<XListView>(R.id.containlist) ?: return
                lambda(data.toMutableList(), keys)
                stopRefresh()
                stopLoadMore()
                if (adapter.count == 0) {
                    listView.setFootText("未能查询到需求数据")
                } else if (data.size < pageSize) {
                    listView.setFootText("下面已经没有了")
                } else {
                    listView.setFootText("点击或上拉加载更多")
                }
            }

            override fun onError(msg: String, e: Exception?) {
                stopRefresh()
                stopLoadMore()
                DialogUtils.showToast(context, msg)
            }
        }
    }

    fun stopRefresh() {
        view?.findViewById<XListView>(R.id.containlist)?.stopRefresh()
    }

    fun stopLoadMore() {
        view?.findViewById<XListView>(R.id.containlist)?.stopLoadMore()
    }

    /** Starts the query again from page 1 on an empty list. */
    open fun resetAndLoad() {
        loadRequested = true
        pageNo = 1
        totalMoney = BigDecimal.ZERO
        adapter.isAddToTop = false
        adapter.clear()
        loadData()
    }

    /**
     * refresh: fetch page 1 again and merge it into the head of the list (pull to refresh);
     * otherwise start again from an empty list.
     */
    fun reload(refresh: Boolean) {
        if (refresh) refreshHead() else resetAndLoad()
    }

    private fun refreshHead() {
        adapter.isAddToTop = true
        // The request is built within loadData, so the page to load next is kept for load-more.
        val next = pageNo
        pageNo = 1
        loadData()
        pageNo = next
    }

    fun setHint(hint: String) {
        requireView().findViewById<AutoCompleteTextView>(R.id.search_text).hint = hint
    }

    fun isCanViewAmount(): Boolean = CommonUtils.isTrue(permissions["查看金额权限"])

    fun isCanViewCost(): Boolean = CommonUtils.isTrue(permissions["查看成本权限"])

    /** The row count, and the amount of the rows when the list keeps one and may show it. */
    protected open fun updateTotalLabel(summary: Map<String, BigDecimal>) {
        val total = view?.findViewById<TextView>(R.id.totalcount) ?: return
        total.text = if (totalMoney.signum() != 0)
            BillUtils.concatAll("共", adapter.count, "条  合计金额:",
                if (isCanViewAmount()) CommonUtils.formatMoneyDefault(totalMoney) else "***")
        else
            BillUtils.concatAll("共", adapter.count, "条")
    }

    /** The default rows: one bill each, in layout oreder_results. */
    protected open fun createAdapter(): DataAdapter<Map<String, String>> {
        return object : DataAdapter<Map<String, String>>(context) {
            override fun bindHolder(holder: ViewHolder, position: Int) {
                bindRowDetails(holder, position, isCanViewAmount())
                bindRowView(holder, position)
            }

            override fun getLayoutId(): Int = R.layout.oreder_results
        }
    }

    protected open fun <T : DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(holder: T, position: Int, showAmount: Boolean) {
        val row = adapter.getItem(position) ?: return
        holder.findView<TextView>(R.id.custNO).text = row["经手人"]
        holder.findView<TextView>(R.id.cust_comp).text = row["往来单位"]
        holder.findView<TextView>(R.id.date).text = row["单据日期"]
        holder.findView<TextView>(R.id.no).text = row["单据编号"]
        holder.findView<TextView>(R.id.money).text = BillUtils.concatAll("金额", ':',
            if (showAmount) CommonUtils.formatMoneyDefault(row["金额"]) else "***")
        holder.findView<TextView>(R.id.order_type).text = row["单据类型"]
        holder.findView<TextView>(R.id.audit_stat).text = row["审核状态"]
        holder.findView<TextView>(R.id.orderstat).text = row["单据状态"]
    }

    /** For the views of a row that a subclass adds to the default ones (an action icon, say). */
    protected open fun bindRowView(holder: DataAdapter<Map<String, String>>.ViewHolder, position: Int) {
    }

    /** Opens the bill of the row in Orders_Detail, when the bill type may be viewed. */
    protected open fun openItem(position: Int) {
        val row = adapter.getItem(position) ?: return
        val loader = ConfigLoader(context, "order_type_conf")
        loader.setTypeId(orderTypeId)
        loader.load { conf ->
            if (conf["查看"] == true) {
                val intent = Intent(context, Orders_Detail::class.java)
                intent.putExtras(buildDetailBundle(row))
                // The row position comes back as the request code.
                startActivityForResult(intent, position)
            } else {
                DialogUtils.showToastRes(context, R.string.author_forbidden)
            }
        }
    }

    /**
     * What Orders_Detail needs to show the bill of a row: the row's own values (单据ID, 单据状态,
     * 审核状态, ...) and the list's bill type, mode and title.
     */
    fun buildDetailBundle(row: Map<String, String>): Bundle {
        val bundle = Bundle()
        row.forEach { (key, value) -> bundle.putString(key, value) }
        bundle.putInt("ordertypeid", orderTypeId)
        bundle.putBoolean("offline", isOffline)
        bundle.putBoolean("complete", isComplete)
        bundle.putString("title", BillUtils.concatAll(
            arguments?.getString("ordertypename") ?: row["单据类型"] ?: "", "详情"))
        return bundle
    }

    /** The title's vane opens the date ranges. */
    override fun onPrepare() {
        datePopup.showAtAnchor(requireActivity().findViewById(R.id.title))
    }
}
