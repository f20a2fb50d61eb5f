/*
 * Shows a paged list of bills for inspection; each row has a check icon that opens the
 * verification screen. loadArguments reads inspectorState before the parent reads its own
 * arguments, then reloads. loadData runs query 102 with the filter fields, inspectorState, the
 * search text and the user ID. It then appends a page or replaces the head of the list, and keeps
 * totalMoney in step with the rows. Tapping a row's icon runs onVerifyClick, which rejects rows
 * whose state lacks "草稿" and checks two permissions. It then fetches the bill's lines through
 * query 58 and SqlResponseToOrders, and starts Activity_Verification with the bundle placed in
 * BillUtils.pendingBundle.
 */
package fragments

import utils.CommonUtils
import adapters.DataAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import api.ParamsRequestBody
import api.bindToLife
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.Activity_Verification
import com.fensatra.t1fxzyb.activity.BaseApplication
import java.util.Date
import utils.BillUtils
import utils.ConfigLoader
import utils.DialogUtils
import utils.ListParcelable
import views.XListView

class OrderVerifyFragment: BaseListFragment2() {
    /**
     * Sent as a query parameter by every loadData call; it holds -1 when the arguments lack the
     * key.
     */
    private var inspectorState=0
    override fun showTotalCount() {
        // The total-count label is hidden instead of filled in, so this list never shows a row
        // count there.
        requireView().findViewById<TextView>(R.id.totalcount).visibility=View.GONE
    }
    override fun <T:DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(viewHolder: T, position: Int, showAmount: Boolean) {
        // A position with no row returns without touching the holder. The row is read as a map
        // keyed by Chinese column names.
        val item = adapter.getItem(position) as Map<String, Any?>? ?:return
        viewHolder.apply {
            findView<TextView>(com.fensatra.light.R.id.custNO)
                .text = item["经手人"] as String?
            findView<TextView>(com.fensatra.light.R.id.cust_comp)
                .text = item["往来单位名称"] as String?
            findView<TextView>(com.fensatra.light.R.id.date)
                .text = item["单据日期"] as String?
            findView<TextView>(com.fensatra.light.R.id.no).text =
                BillUtils.concatAll(item["单据编号"], '(', item["单据ID"], ')')
            // With showAmount false the amount is masked, giving for example "金额:***" instead of
            // the formatted figure.
            findView<TextView>(com.fensatra.light.R.id.money).text =
                BillUtils.concatAll("金额", ':', if (showAmount) CommonUtils.formatMoneyDefault(item["金额"]) else "***")
            findView<TextView>(com.fensatra.light.R.id.order_type).text = item["单据类型"] as String?
            findView<TextView>(com.fensatra.light.R.id.audit_stat).text= ""
            findView<TextView>(com.fensatra.light.R.id.orderstat).text=item["验货状态"] as String?
        }
    }

    override fun loadArguments(bundle: Bundle) {
        // Read before super.loadArguments and reload(false), so the first query already carries
        // the value.
        inspectorState=bundle.getInt("inspectorState", -1)
        super.loadArguments(bundle)
        reload(false)
    }

    override fun loadData() {
       // The parameters are positional and must keep this order for query 102. If the view is
       // gone, the search text falls back to "".
       dataCapture.querySqlDataWithParams(sqlId = 102, params = ParamsRequestBody(pageSize,pageNo,startDate,endDate,orderTypeId,orderNo,staffId,
           partnerId, stockId, auditStatus,
           billState,notes, additional, inspectorState,
           view?.findViewById<AutoCompleteTextView>(R.id.search_text)?.text?.toString()?:"", BaseApplication.getUserID()))
           .map { it.toMapList() }
           .subscribe({ list ->

                list.forEach {
                    // Each fetched row's amount is added on both paths, and rows pushed out below
                    // are subtracted. For example, with a total of 100, a top refresh of rows
                    // worth 30 and 20 that pushes out a row worth 10 leaves 140.
                    totalMoney = totalMoney.add(CommonUtils.toBigDecimal(it["金额"]))
                }
               if(!adapter.isAddToTop) {
                   // pageNo advances only when a page is appended, so the next load asks for the
                   // following page; a top refresh leaves it unchanged.
                   pageNo++
                   adapter.addAll(list)
               }else{
                   // rows pushed out of the list no longer count towards the total
                   adapter.replaceHead(list).forEach {
                       totalMoney=totalMoney.subtract(CommonUtils.toBigDecimal(it["金额"]))
                   }
                   // Only the top-insert path stamps the refresh time.
                   requireView().findViewById<XListView>(R.id.containlist)
                       .setRefreshTime(Date())
               }
               // Called after every successful batch, on both the append path and the replace
               // path, with an empty map.
               updateTotalLabel(emptyMap())
            }, {
               // On error, both the refresh indicator and the load-more indicator are stopped, so
               // the list is not left spinning before the error toast.
               requireView().findViewById<XListView>(R.id.containlist)
                   .stopRefresh()
               requireView().findViewById<XListView>(R.id.containlist)
                   .stopLoadMore()
               DialogUtils.showErrorToast(context,it)
            },{
               // Completion stops the same two indicators, because the success callback never
               // does.
               requireView().findViewById<XListView>(R.id.containlist)
                   .stopRefresh()
               requireView().findViewById<XListView>(R.id.containlist)
                   .stopLoadMore()
            }).bindToLife(lifecycle)
    }

    private fun onVerifyClick(position:Int) {
        // A position with no row does nothing.
        val item = adapter.getItem(position) as Map<String, Any?>? ?: return
        // A missing state is treated as "", which fails the check, so only rows whose state
        // contains "草稿" go on to verification.
        if(!(item["单据状态"] as String??:"").contains("草稿")){
            DialogUtils.showToast(context,"已过帐单据不能再验货")
            return
        }
        ConfigLoader(context, "order_type_conf")
            .apply { setTypeId(orderTypeId) }
            .load(object : ConfigLoader.PermissionCallback {
                override fun onLoaded(permissions: ConfigLoader.ConfigMap) {
                    // Two checks must both pass: the order-type config's "查看" flag, and this
                    // fragment's own permission. That permission is read under "dd" for prepay
                    // order types and "yw" for all others. If either check fails, only the toast
                    // below is shown.
                    if((permissions["查看"] as Boolean) &&
                        CommonUtils.isTrue(
                            this@OrderVerifyFragment.permissions[if (BillUtils.isPrepayType(orderTypeId)) "dd" else "yw"]
                        )
                      ) dataCapture.querySqlDataWithParams(sqlId = 58, params = ParamsRequestBody(
                          orderTypeId,0,
                          CommonUtils.toInt(item["单据ID"]),
                          BaseApplication.getUserID()
                      )).map(SqlResponseToOrders)
                        .subscribe({
                            val intent = Intent(
                                context,
                                Activity_Verification::class.java
                            )
                            val bundle = Bundle()
                            bundle.putString("ordertypename", item["单据类型"] as String?)
                            bundle.putInt("ordertypeid", orderTypeId)
                            // Every column of the row is copied under its own name, next to the
                            // two order-type entries put just above.
                            item.keys.forEach { key -> bundle.putString(key, item[key] as String?) }
                            bundle.putParcelable("orders", ListParcelable(it))
                            // The data goes through BillUtils.pendingBundle, not as intent extras,
                            // so the intent started here carries no extras.
                            BillUtils.pendingBundle=bundle
                            startActivity(intent)
                        },{
                            DialogUtils.showErrorToast(context,it)
                        }).bindToLife(this@OrderVerifyFragment.lifecycle)
                    else DialogUtils.showToast(context,"你没有权限执行该行为")
                }
            });

    }

    /**
     * Every bind resets the image and sets a new listener, so a reused row opens the bill at its
     * current position.
     */
    override fun bindRowView(holder: DataAdapter<Map<String, String>>.ViewHolder, position: Int) {
        holder.findView<ImageView>(com.fensatra.light.R.id.imageView).apply {
            setImageResource(com.fensatra.light.R.drawable.ic_checkicon)
            setOnClickListener {
                this@OrderVerifyFragment.onVerifyClick(position)
            }
        }
    }


}
