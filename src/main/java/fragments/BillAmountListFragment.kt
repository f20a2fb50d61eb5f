/*
 * Shows bills as a paged list whose rows carry the counterparty and the tax-inclusive amount, with
 * the amount masked when money is hidden. loadData builds a positional parameter list from filter
 * fields inherited from the base list fragment plus the search box, then either appends results
 * and advances pageNo or replaces the list head on refresh. showTotalCount hides the total counter
 * and reads dateType, which feeds the request.
 */
package fragments

import adapters.DataAdapter
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseApplication
import utils.BillUtils
import utils.CommonUtils
import views.XListView
import java.util.Date
import kotlin.math.abs

class BillAmountListFragment: BaseListFragment2() {

    private var dateType = 0
    
    override fun <T : DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(viewHolder: T, position: Int, showmoney: Boolean) {
        // Rows whose item is null skip all binding, including the base class's.
        val r = adapter.getItem(position) as Map<String, String>? ?: return
        super.bindRowDetails(viewHolder, position, showmoney)
        val customName = viewHolder.findView<TextView>(R.id.cust_comp)
        val money = viewHolder.findView<TextView>(R.id.money)

        customName.text = r["往来单位"]
        money.text = BillUtils.concatAll("金额", ':', if (showmoney) CommonUtils.formatMoneyDefault(r["含税金额"]) else "***")
    }

    override fun showTotalCount() {
        val totalcount = requireView().findViewById<TextView>(R.id.totalcount)
        totalcount.visibility = View.GONE
        // No arguments yields 1; arguments without the key yield 0.
        dateType = arguments?.getInt("dateType", 0) ?: 1
    }

    override fun loadData() {
        val params = mutableListOf<Any>().apply {
            // Order is significant because the request is positional; abs(dateType - 1) maps 0 to
            // 1 and 1 to 0.
            addAll(
                listOf(
                    72, startDate,
                    endDate, orderTypeId, orderNo,
                    staffId, partnerId, stockId,
                    auditStatus, BaseApplication.getUserID(),
                    view?.findViewById<AutoCompleteTextView>(R.id.search_text)?.text?.toString() ?: "",
                    pageSize, pageNo, additional, billState - 1, 0, abs(dateType - 1)
                )
            )
            // Offline requests get one extra trailing flag for completion.
            if (isOffline) {
                add(if (isComplete) 1 else 0)
            }
        }

        dataCapture.requestList(
            buildResponseListener { l, _ ->
                if (!BillUtils.isEmptyValue(l)) {
                    // Only appended pages advance pageNo, and empty results change nothing, so a
                    // failed page is requested again.
                    if (!adapter.isAddToTop) {
                        pageNo++
                        adapter.addAll(l)
                    } else {
                        adapter.replaceHead(l)
                        requireView().findViewById<XListView>(R.id.containlist).setRefreshTime(Date())
                    }
                }
            }, params)
    }
}
