/*
 * Builds the filter form for sales order execution. The base search fragment shows the fields
 * listed here. Pressing search checks a permission before it opens the statistics fragment with
 * the chosen filters and date range.
 */
package fragments

import android.os.Bundle
import android.view.View
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType
import kotlinx.android.synthetic.main.dialog_timefilter.*
import utils.ConfigLoader
import utils.DialogUtils

class BillFilterFragment5 : BillReportSearchFragment() {
    override fun getShowItems(): List<BillShownItem> {
        // Only the order number is a typed input; the other four fields carry a ClickType for
        // goods, staff, partner or department.
        val items = listOf(BillShownItem("orderno", "单据编号", "orderno", ViewType.InputText + ShowType.NORMAL_TEXT),
                BillShownItem("goodsid", "商品名称", "goodsname", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.GOODS),
                BillShownItem("staffid", "经手人", "staff", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF),
                BillShownItem("partnerid", "往来单位", "partner", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.PARTNER),
                BillShownItem("departid", "部门", "depart", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.DEPART))
        return items
    }

    override fun onClick(v: View?) {
        if(v?.id== R.id.search){
            // The result comes back through the callback, so everything that depends on the
            // permission happens inside onLoaded.
            ConfigLoader(context,"ordergoods").load(object :ConfigLoader.PermissionCallback {
                override fun onLoaded(item: ConfigLoader.ConfigMap) {
                    val canAccess: Boolean=item["销售订单执行情况"]!!
                    if(canAccess){
                        // Copies the incoming arguments so the filters already passed in reach the
                        // next fragment, then adds the dates from the time fields and reuses the
                        // "name" argument as ordertypename.
                        val bundle=Bundle(arguments!!)
                        bundle.putString("startdate",starttime.text.toString())
                        bundle.putString("enddate",endtime.text.toString())
                        bundle.putString("ordertypename",bundle.getString("name",""))
                        bundle.putString("title","销售订单执行情况")
                        BasicStatisticFragment7().apply { arguments=bundle }.let{
                            (activity as BaseFragmentActivity).showFragment(it)
                        }
                    }else{
                        DialogUtils.showToast(context,"您尚未被授权执行该功能！")
                    }
                }
            })
            // Returning here keeps the search click from also reaching the base handler; every
            // other view goes to super.
            return
        }
        super.onClick(v)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
