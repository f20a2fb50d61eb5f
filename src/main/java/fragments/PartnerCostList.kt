/*
 * Lists partners with their total cost and income over a date range, in pages of 20, and opens a
 * per-partner cost breakdown on tap. loadData sends one positional request through
 * loadingCanceller with this activity as the callback. onDataLoaded then either appends the
 * returned rows as a new page or, after onRefresh, replaces the head of the list. The filters
 * (date range, search keyword and partnerId from the drawer menu) live in fields that loadData
 * reads on every call. The date popup, the search box and the menu each reset pageIndex to 1 and
 * clear the list before reloading, and the drawer tree fills its children lazily in
 * onMenuSelected.
 */
package fragments

import adapters.DataAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import capture.DataCallback
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseApplication
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import com.fensatra.t1fxzyb.activity.BaseListActivity2
import app.calc.TreeNode
import utils.BillUtils
import utils.CommonUtils
import utils.ConfigLoader
import utils.DataProviderFactory
import utils.DateFilterPopup
import utils.DialogUtils
import java.util.Date

class PartnerCostList : BaseListActivity2() {
    /**
     * This is the 1-based page sent by loadData. It only advances in onDataLoaded after a
     * non-empty page is appended, so onLoadMore asks for the page after the last one received.
     */
    var pageIndex: Int = 1
    /**
     * Stays false until the config callback in loadContent sets it. Any row bound before then
     * shows "***" instead of the amounts.
     */
    var canViewAmount: Boolean = false
    /**
     * Sent as the seventh request value. onMenuItemClick sets it from the chosen node's 往来单位ID,
     * and onSearch and the initial state leave it at 0.
     */
    private var partnerId: Int = 0
    /**
     * Rows are read by column position: columns[0] is shown as the code and columns[1] as the
     * name. columns[2] is labelled with its own column name, and columns[3] and columns[4] are the
     * cost and income totals.
     */
    val adapter: DataAdapter<Map<String, String>> by lazy {
        object : DataAdapter<Map<String, String>>(this@PartnerCostList) {
            //绑定数据到holder的时候调用的接口
            override fun bindHolder(holder: ViewHolder, position: Int) {
                val item = getItem(position)
                // 获取字段映射
                item?.let { api ->

                    val columns = columns
                    val name: TextView = holder.findView(R.id.product_name) as TextView
                    val unit: TextView = holder.findView(R.id.unit) as TextView
                    val spec: TextView = holder.findView(R.id.spec) as TextView
                    val type: TextView = holder.findView(R.id.type) as TextView
                    val num: TextView = holder.findView(R.id.number) as TextView
                    val price: TextView = holder.findView(R.id.price) as TextView
                    val money: TextView = holder.findView(R.id.total_money) as TextView
                    name.text = BillUtils.concatAll("名称", ':', api[columns[1]])
                    type.text = BillUtils.concatAll("编码", ':', api[columns[0]])
                    spec.text = BillUtils.concatAll(columns[2], ':', api[columns[2]])
                    unit.text = BillUtils.concatAll("合计费用", ':', if (canViewAmount) CommonUtils.formatMoneyDefault(api[columns[3]]) else "***")
                    price.text = BillUtils.concatAll("合计收入", ':', if (canViewAmount) CommonUtils.formatMoneyDefault(api[columns[4]]) else "***")
                    // The shared product_detail layout has number and money views that this list
                    // does not use, so they are hidden on every bind.
                    num.visibility = View.GONE
                    money.visibility = View.GONE
                }
            }

            //指定每条显示的layout ID
            override fun getLayoutId(): Int {
                return R.layout.product_detail
            }
        }.apply {
            // s_ID is only the starting key; onDataLoaded replaces it with keyword[0] on every
            // response.
            this.setKeyName("s_ID")
        }

    }
    private var searchKeyword: String = ""
    private val pageSize = 20
    var startDate = ""
    var endDate = ""

    /**
     * The request is positional, so the order of the adds matters. For the first page with default
     * filters it is [174, 20, 1, startDate, endDate, "", 0, 0, 0, user ID].
     */
    private fun loadData() {
        val param2 = ArrayList<Any>()
        param2.add(174)
        param2.add(pageSize)
        param2.add(pageIndex)
        param2.add(startDate)
        param2.add(endDate)
        param2.add(searchKeyword)
        param2.add(partnerId)
        param2.add(0)
        param2.add(0)
        param2.add(BaseApplication.getUserID())
        loadingCanceller.requestList(this, param2)
    }

    /**
     * The popup is built on the first title click. Choosing a range stores both dates, clears the
     * list and reloads from page 1.
     */
    private val datePopup: DateFilterPopup by lazy {


        val popup = DateFilterPopup.create()
        val inflate = layoutInflater.inflate(R.layout.popdate, null)
        val view = inflate.findViewById<View>(R.id.custom)
        view.visibility = View.VISIBLE
        popup.setClickListener(popup.createDateClickListener { start, end, flag ->
            startDate = start;
            endDate = end;
            popup.dismiss()
            adapter.clear()
            pageIndex = 1
            loadData()
        })
        // 设置内容视图
        popup.setContentView(inflate)

        popup;
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result, whatever the request code, triggers a refresh of the first page.
        if (resultCode == Activity.RESULT_OK) {
            onRefresh()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both ends of the range start as today.
        startDate = BillUtils.dateFormat.format(Date())
        endDate = BillUtils.dateFormat.format(Date())
        this.titleClickable = true
        this.drawerEnabled = true
        this.actionVisible = false
        this.titleText = intent.getStringExtra("title")
        this.pullLoadEnabled = true
        this.pullRefreshEnabled = true
        // loadData depends on this provider, so it has to be in place before loadContent issues
        // the first request.
        this.loadingCanceller = DataProviderFactory.createDataProvider(this, 1)
        setSearchHint("输入往来单位名称/编码查询")
    }

    /**
     * Reloads page 1 with isAddToTop set, so onDataLoaded replaces the head of the list and leaves
     * pageIndex alone. The saved page number is restored right after the request. For example,
     * after three pages pageIndex is 4, the refresh sends 1, and load-more continues at 4.
     */
    override fun onRefresh() {
        super.onRefresh()
        var ptemp = pageIndex
        adapter.isAddToTop = true
        pageIndex = 1
        loadData()
        pageIndex = ptemp
    }

    /**
     * A new search starts a fresh list and drops any partner chosen in the menu, so only the typed
     * keyword filters.
     */
    override fun onSearch() {
        super.onSearch()
        pageIndex = 1
        adapter.isAddToTop = false
        adapter.clear()
        partnerId = 0
        searchKeyword = this.searchText.text.toString()
        loadData()
    }

    /**
     * Stops both pull indicators so the list does not stay in a loading state after a failure.
     */
    override fun showErrorMessage(info: String) {
        super.showErrorMessage(info)
        listView.stopRefresh()
        listView.stopLoadMore()
    }


    override fun loadContent() {
        // Only the amount permission waits for the config; the adapter is attached and the first
        // page requested straight away.
        ConfigLoader(this, "ordergoods").load(object : ConfigLoader.PermissionCallback {
            override fun onLoaded(c: ConfigLoader.ConfigMap) {
                canViewAmount = CommonUtils.isTrue(c["查看金额权限"]);
            }
        })
        this.listView.setAdapter(adapter)
        loadData()
    }


    /**
     * Every column of the tapped row goes into the extras, with the column names under "keyword".
     * Then partnerid from s_ID, the dates, a title of name plus 费用明细, and BillStatisticsFragment
     * as className are added, so BaseFragmentActivity hosts that fragment. The position must refer
     * to an existing row, because the loop uses !!.
     */
    override fun onItemClick(position: Int) {
        super.onItemClick(position)
        val intent = Intent(this@PartnerCostList, BaseFragmentActivity::class.java)
        val b = Bundle()
        for (key in adapter.columns) {
            val item = adapter.getItem(position)
            b.putString(key, item!![key])
        }
        intent.putExtra("keyword", adapter.columns)
        intent.putExtras(b)

        adapter.getItem(position)?.let {
            b.putInt("partnerid", CommonUtils.toInt(it["s_ID"]))
            b.putString("startdate", startDate)
            b.putString("title", it[adapter.columns[1]] + "费用明细")
            b.putString("enddate", endDate)
            intent.putExtras(b)
            intent.putExtra("className", BillStatisticsFragment::class.java.canonicalName);
            startActivity(intent)
        }

    }

    /**
     * Picking a menu node filters by that node's partner and clears the keyword. A position with
     * no item throws.
     */
    override fun onMenuItemClick(position: Int) {
        super.onMenuItemClick(position)
        pageIndex = 1
        searchKeyword = ""
        val item: TreeNode<Map<String, String>> =
            menuAdapter.getItem(position) ?: throw NullPointerException() as Throwable
        partnerId = CommonUtils.toInt(item.value["往来单位ID"])
        adapter.isAddToTop = false
        adapter.clear()
        loadData()
    }

    /**
     * No reset here: it fetches whatever page pageIndex points at after the last append.
     */
    override fun onLoadMore() {
        super.onLoadMore()
        loadData()
    }

    /**
     * The date popup is anchored under the title view, which onCreate made clickable.
     */
    override fun onTitleClick() {
        super.onTitleClick()
        datePopup.showAtAnchor(titleView)
    }

    /**
     * Fetches the children of the selected drawer node and attaches them as TreeNodes. The
     * returned keyword array becomes the menu adapter's columns, which onMenuItemClick relies on
     * to read 往来单位ID.
     */
    override fun onMenuSelected(node: TreeNode<Map<String, String>>) {
        super.onMenuSelected(node)
        // 定义回调逻辑
        val dataCallback = object : DataCallback {

            override fun onDataLoaded(
                respList: List<Map<String, String>>,
                keyword: Array<String>,
                isEmpty: Boolean
            ) {
                this@PartnerCostList.menuAdapter.columns = keyword
                val subNodes = respList.map { data ->
                    TreeNode(data)
                }
                // 添加子节点
                node.addChildren(subNodes)

            }

            override fun onError(failedMessage: String, error: Exception?) {
                error?.printStackTrace()
                DialogUtils.showToast(this@PartnerCostList, failedMessage)
            }
        }

        // 构建请求参数
        val param = ArrayList<Any>()
        param.add(61) // 调用编号
        param.add("")
        param.add(0)
        param.add(2)
        param.add(
            CommonUtils.toInt(node.value["往来单位ID"])
        ) // 上级节点ID
        param.add(0)
        param.add(BaseApplication.getUserID()) // 调用员工ID
        param.add(pageSize) // 分页每页条数
        param.add(0)
        param.add(intent.getIntExtra("includestop", 1)) // 停用单位
        param.add(0)
        // 调用数据提供者获取数据
        loadingCanceller.requestList(dataCallback, param)

    }

    /**
     * The info text is only shown as a toast when the list is empty. The footer text and stopped
     * indicators mark that nothing more will load.
     */
    override fun setKeyName(info: String) {
        super.setKeyName(info)
        if (adapter.count <= 0)
            DialogUtils.showToast(this, info)
        listView.setFootText("下面已经没有了")
        listView.stopRefresh()
        listView.stopLoadMore()
    }

    /**
     * The adapter reads fields by position in these column names, so they must arrive before rows
     * are bound.
     */
    override fun setColumns(types: Array<String>) {
        super.setColumns(types)
        adapter.columns = types
        listView.stopRefresh()
        listView.stopLoadMore()
    }

    /**
     * keyword[0] becomes the adapter key, so the array must not be empty. The first result row is
     * always dropped before the rest are shown.
     */
    override fun onDataLoaded(
        resultList: List<Map<String, String>>,
        keyword: Array<String>,
        isEmpty: Boolean
    ) {
        super.onDataLoaded(resultList, keyword, isEmpty)
        adapter.setKeyName(keyword[0]);
        if (!isEmpty) {
            // Set by onRefresh, this replaces the head of the list without touching pageIndex.
            // Otherwise the rows are appended and pageIndex advances, for example from 1 to 2
            // after the first page.
            if (adapter.isAddToTop) {
                listView.setRefreshTime(Date())
                adapter.setKeyName(keyword[0])
                adapter.replaceHead(resultList.drop(1))
            } else {
                ++pageIndex
                adapter.addAll(resultList.drop(1))
            }
        }
        // Reset after every response, so a later load-more appends even if the refresh returned
        // nothing.
        adapter.isAddToTop = false
        listView.stopRefresh()
        listView.stopLoadMore()
    }

}
