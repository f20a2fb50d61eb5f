/*
 * Shows a paged list of bills of one bill type, fetched through a numbered SQL query, and opens a
 * detail screen for a tapped row. loadArguments reads the bill type first, and loadData later puts
 * it into the request together with the base class's filter fields and the search box text. Each
 * result either appends a page or, on refresh, replaces the head of the list. bindRowDetails fills
 * each row from column keys. openItem checks two permissions before launching the detail activity.
 */
package fragments

import adapters.DataAdapter
import android.content.Intent
import android.os.Bundle
import android.widget.AutoCompleteTextView
import android.widget.TextView
import api.ParamsRequestBody
import api.bindToLife
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseApplication
import com.fensatra.t1fxzyb.activity.Orders_Detail
import utils.BillUtils
import utils.CommonUtils
import utils.ConfigLoader
import utils.DialogUtils
import views.XListView
import java.util.Date

class OrderListFragment4 : BaseListFragment2() {
    /**
     * Read from the "billType" argument, 0 when absent, and sent as a request parameter in
     * loadData.
     */
    private var billType: Int = 0

    override fun <T : DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(holder: T, position: Int, isScrolling: Boolean) {
            // A null item returns without touching the row's views.
            val map = adapter.getItem(position) as MutableMap<String, String>? ?: return

            val type = holder.findView<TextView>(R.id.custNO)
            val name = holder.findView<TextView>(R.id.cust_comp)
            val date = holder.findView<TextView>(R.id.date)
            val no = holder.findView<TextView>(R.id.no)
            val money = holder.findView<TextView>(R.id.money)
            val whName = holder.findView<TextView>(R.id.order_type)
            val status = holder.findView<TextView>(R.id.audit_stat)
            val stat = holder.findView<TextView>(R.id.orderstat)
            // The view ids do not match their contents: name shows the unexecuted quantity, money
            // shows the requested quantity and type shows the handler. Both quantities use the
            // price scale.
            name.text = BillUtils.concatAll(
                "未执行数量", ':', CommonUtils.formatMoneyScale(map["未执行数量"], BillUtils.priceScale)
            )
            type.text = map["经手人"]
            date.text = map["单据日期"]
            no.text = BillUtils.toStringOrEmpty(map["单据编号"])
            money.text = BillUtils.concatAll(
                "要货数量", ':', CommonUtils.formatMoneyScale(map["要货数量"], BillUtils.priceScale)
            )
            whName.text = map["仓库名称"]
            status.text = map["单据状态"]
            stat.text = map["出库情况"]
    }

    override fun showTotalCount() {
        // The adapter key "s_id" is the same column that openItem passes as the bill ID.
        setHint("输入经手人\\单据编号查询")
        adapter.setKeyName("s_id")
    }

    override fun loadData() {
        // The arguments are positional. If the view is gone, the search text falls back to an
        // empty string.
        val request = ParamsRequestBody(
            pageSize,
            pageNo,
            startDate,
            endDate,
            "",
            "",
            billType,
            0,
            departId,
            stockId,
            partnerId,
            0,
            staffId,
            "",
            "",
            notes,
            additional,
            BaseApplication.getUserID(),
            view?.findViewById<AutoCompleteTextView>(com.fensatra.light.R.id.search_text)?.text?.toString() ?: "",
            billState
        )

        val c = dataCapture.querySqlDataWithParams(sqlId = 187, params = request)
            .map {
                // every row except the last one
                val list = it.toMapList()
                // Drops the last row. For example, 11 rows keep indices 0 to 9.
                list.subList(0, list.lastIndex)
            }
            .subscribe(
                {
                    // pageNo advances only when a page is appended. A refresh replaces the head
                    // rows and stamps the refresh time instead.
                    if (!this@OrderListFragment4.adapter.isAddToTop) {
                        this@OrderListFragment4.pageNo++
                        adapter.addAll(it)
                    } else {
                        adapter.replaceHead(it)
                        view!!.findViewById<XListView>(com.fensatra.light.R.id.containlist).setRefreshTime(Date())
                    }
                    this.updateTotalLabel(mapOf())
                },
                {
                    // Both the error path and the completion path stop the refresh and load-more
                    // indicators, so neither indicator stays stuck.
                    view!!.findViewById<XListView>(com.fensatra.light.R.id.containlist).stopRefresh()
                    view!!.findViewById<XListView>(com.fensatra.light.R.id.containlist).stopLoadMore()
                    DialogUtils.showErrorToast(context, it)
                },
                {
                    view!!.findViewById<XListView>(com.fensatra.light.R.id.containlist).stopRefresh()
                    view!!.findViewById<XListView>(com.fensatra.light.R.id.containlist).stopLoadMore()
                }
            )
        // Ties the subscription to the fragment lifecycle.
        c.bindToLife(lifecycle)
    }

    override fun loadArguments(args: Bundle) {
        super.loadArguments(args)
        // Runs after super, so the base class reads its own arguments first.
        this.billType = args.getInt("billType", 0)
    }

    override fun openItem(pos: Int) {
        val map = adapter.getItem(pos) as MutableMap<String, String>? ?: return
        val confPermissions: ConfigLoader = ConfigLoader(
            context,
            "order_type_conf"
        )
        confPermissions.setTypeId(119)
        // The config loads asynchronously, and only the callback decides whether the detail screen
        // opens.
        confPermissions.load(object : ConfigLoader.PermissionCallback {
            override fun onLoaded(permissions: ConfigLoader.ConfigMap) {
                // Both flags are required. A missing "查看" entry compares unequal to true, so
                // access is denied.
                val permission = permissions["查看"] == true && CommonUtils.isTrue(this@OrderListFragment4.permissions["yw"])
                if (!permission) //无权限
                    DialogUtils.showToast(context, "你没有权限执行该行为")
                else {
                    val args = buildDetailBundle(map)
                    args.putString("单据ID", map["s_id"] as String?)
                    val i = Intent(context, Orders_Detail::class.java)
                    i.putExtras(args)
                    // The row position serves as the request code.
                    startActivityForResult(i, pos)
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
