/*
 * Shows a paged list of order records with a search box over handler and bill number. loadData
 * builds a positional parameter list from the base class's filter fields and the search text and
 * sends it through dataCapture. The reply either adds a new page or replaces the head of the
 * adapter on refresh. bindRowDetails fills each row from fixed map keys. openItem loads a
 * permission configuration and opens Orders_Detail only when its "查看" flag is true.
 */
package fragments

import adapters.DataAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseApplication
import com.fensatra.t1fxzyb.activity.Orders_Detail
import utils.ConfigLoader
import utils.DialogUtils
import views.XListView
import java.util.Date

class OrderListFragment2 : BaseListFragment2() {

    override fun loadArguments(bundle: Bundle) {
        super.loadArguments(bundle)
        setHint("输入经手人\\单据编号查询")
    }

    override fun loadData() {
        // Entries are positional, so their order must match what the request expects. The search
        // text falls back to "" when the fragment's view is not created yet.
        val params: MutableList<Any> = arrayListOf(
            109,
            pageSize,
            pageNo,
            startDate,
            endDate,
            orderNo,
            staffId,
            stockId,
            billState,
            view?.findViewById<AutoCompleteTextView>(com.fensatra.light.R.id.search_text)?.text?.toString()
                ?: "",
            BaseApplication.getUserID(),
            0
        )
        // Offline mode appends one more trailing entry, 1 when isComplete and 0 otherwise, so the
        // list grows from 12 to 13 entries.
        if (isOffline) {
            params += if (isComplete) {
                1
            } else {
                0
            }
        }
        dataCapture.requestList(buildResponseListener { list, _ ->
            if (!adapter.isAddToTop) {
                pageNo += 1
                adapter.addAll(list)
            } else {
                adapter.replaceHead(list)
                view!!.findViewById<XListView>(com.fensatra.light.R.id.containlist).setRefreshTime(Date())
            }
        }, params)
    }

    override fun <T : DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(holder: T, position: Int, adjustHeight: Boolean) {
        // A null item leaves the holder untouched.
        val data = adapter.getItem(position) as Map<String, String>?
        if (data != null) {
            val custNO = holder.findView(R.id.custNO) as TextView
            val custComp = holder.findView(R.id.cust_comp) as TextView
            val date = holder.findView(R.id.date) as TextView
            val orderNo = holder.findView(R.id.no) as TextView
            val money = holder.findView(R.id.money) as TextView
            val orderType = holder.findView(R.id.order_type) as TextView
            val auditStat = holder.findView(R.id.audit_stat) as TextView
            val orderStat = holder.findView(R.id.orderstat) as TextView
            val isOffline = holder.findView(R.id.imageView) as ImageView

            custNO.text = data["经手人"]
            custComp.text = data["仓库"]
            date.text = data["单据日期"]
            orderNo.text = data["单据编号"]
            orderType.text = data["单据类型"]
            auditStat.text = data["采集记录状态"]
            // The order-state text is always cleared and the icon always set to the same drawable,
            // whatever the row's data.
            orderStat.text = ""
            isOffline.setImageResource(R.drawable.more)

            // This list has no amount column, so the money view is hidden for every row.
            money.visibility = View.GONE
        }
    }

    override fun openItem(position: Int) {
        val data = adapter.getItem(position) as Map<String, String>?
        if (data != null) {
            // The check is asynchronous: the detail screen opens only inside onLoaded, and load
            // errors surface as a toast.
            val configLoader = ConfigLoader(context, "order_type_conf")
            configLoader.setErrorCallback { DialogUtils.showToast(context, it) }
            configLoader.setTypeId(1002)
            configLoader.load(object : ConfigLoader.PermissionCallback {
                override fun onLoaded(map: ConfigLoader.ConfigMap) {
                    val b = map["查看"] as Boolean
                    if (b) {
                        val intent = Intent(context, Orders_Detail::class.java)
                        intent.putExtras(buildDetailBundle(data))
                        // The row position doubles as the request code, so a returned result can
                        // be matched to its row.
                        startActivityForResult(intent, position)
                    } else {
                        DialogUtils.showToastRes(context, R.string.author_forbidden)
                    }
                }
            })
        }
    }

    /**
     * Overridden with an empty body so no total count is shown for this list.
     */
    override fun showTotalCount() {
    }
}
