/*
 * Search screen for transfer orders. restoreFilterState fills the date range with yesterday and
 * today and reads targetTypeId from the arguments. onViewCreated turns that id into the screen
 * title. The search button opens OrderSelectFragment with the chosen dates, but only if the
 * "ordergoods" config has its "订单查询" entry set to true; otherwise it shows a not-authorised toast.
 * The title uses whatever targetTypeId holds when onViewCreated runs, so it matches the argument
 * only if restoreFilterState ran before that point.
 */
package fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType
import java.util.Calendar
import java.util.Locale
import utils.BillUtils
import utils.DialogUtils
import utils.ConfigLoader

class OrderQueryFragment2 : BillReportSearchFragment() {
    override fun onClick(v: View?) {
        when(v?.id) {
            com.fensatra.light.R.id.search -> {
                // The check is asynchronous: nothing happens on click until onLoaded fires, and
                // the dates are read from the views at that moment, not at click time.
                ConfigLoader(context, "ordergoods").load(object : ConfigLoader.PermissionCallback {
                    override fun onLoaded(item: ConfigLoader.ConfigMap) {
                        if (item["订单查询"] == true) {
                            // Copying arguments passes every caller argument on to
                            // OrderSelectFragment; the !! throws if this fragment was created
                            // without arguments.
                            val bundle = Bundle(arguments!!)
                            bundle.putString("startdate", requireView().findViewById<TextView>(R.id.starttime).text.toString())
                            bundle.putString("enddate", requireView().findViewById<TextView>(R.id.endtime).text.toString())
                            // ordertypename mirrors the incoming "name" argument and falls back to
                            // an empty string when it is absent.
                            bundle.putString("ordertypename", bundle.getString("name" ,""))
                            bundle.putString("title", "订单查询")
                            (activity as BaseFragmentActivity).showFragment(OrderSelectFragment().apply {
                                arguments = bundle
                            })
                        } else {
                            DialogUtils.showToast(context, "您尚未被授权执行该功能！")
                        }
                    }
                })
            }
            else -> super.onClick(v)
        }
    }

    /**
     * Stays -1 until restoreFilterState reads "targetTypeId". Any unlisted value gives the generic
     * title.
     */
    private var targetTypeId = -1
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentTitle = when (targetTypeId) {
            150 -> {
                "调入机构发货单查询"
            }
            151 -> {
                "调入机构收货单查询"
            }
            153 -> {
                "调入机构收货退货单查询"
            }
            159 -> {
                "调入机构要货确认单查询"
            }
            else -> {
                "调入订单条件查询"
            }
        }
    }
    override fun getShowItems(): List<BillShownItem> {
        return listOf(
            // 编号
            BillShownItem("orderno", "单据编号", "orderno", ViewType.InputText + ShowType.NORMAL_TEXT),
            // 往来机构
            BillShownItem("branchid", "往来机构", "branch", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.ORGANIZED),
            // 附加
            BillShownItem("additional","附加说明","additional", ViewType.InputText + ShowType.NORMAL_TEXT)
        )
    }

    override fun restoreFilterState() {
        val bundle = arguments ?: return
        // If today is day N, start shows day N-1, and after the one-day step forward end shows day
        // N.
        val calendar = Calendar.getInstance(Locale.CHINA).apply {
            add(Calendar.DAY_OF_YEAR, -1)
        }
        requireView().findViewById<TextView>(R.id.starttime).text = BillUtils.dateFormat.format(calendar.time)
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        requireView().findViewById<TextView>(R.id.endtime).text = BillUtils.dateFormat.format(calendar.time)

        // 获取单据类型参数
        targetTypeId = bundle.getInt("targetTypeId", -1)
    }

}
