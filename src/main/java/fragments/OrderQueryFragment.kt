/*
 * Shows the filter form for querying 调入 orders and passes a search on to a product selection
 * screen. getShowItems picks the filter fields from billData.orderType; orderType 7 gets separate
 * in and out warehouse fields instead of one. restoreFilterState fills the date range. A search
 * click first reads the "ordergoods" config for the 订单查询 permission. It then copies the fragment
 * arguments, dates and title into a new bundle for ProductSelectFragment, which the host activity
 * shows. Warehouse fields on the orderType 7 form open a chooser activity, and other fields fall
 * back to the base handling.
 */
package fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import com.fensatra.t1fxzyb.activity.EDchoiceActivility
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType
import java.util.Calendar
import java.util.Locale
import utils.BillUtils
import utils.ConfigLoader
import utils.DialogUtils

class OrderQueryFragment : BillReportSearchFragment() {

    override fun onClick(v: View?) {
        if (v?.id == R.id.search) {
            // Everything after the permission check runs inside onLoaded, so the search only goes
            // ahead once the "ordergoods" config has been delivered to the callback.
            ConfigLoader(context, "ordergoods").load(object : ConfigLoader.PermissionCallback {
                override fun onLoaded(c: ConfigLoader.ConfigMap) {
                    // A false 订单查询 flag stops the search with a toast, unless orderType is 7,
                    // which skips the permission check. The value is cast to Boolean, so the
                    // config must hold a Boolean under that key.
                    if ((c["订单查询"] as Boolean == false) && this@OrderQueryFragment.billData.orderType!=7) {
                        DialogUtils.showToast(
                            this@OrderQueryFragment.context,
                            "您尚未被授权执行该功能！"
                        )
                        return
                    }
                    // Starts from a copy of the fragment arguments, so keys such as name and
                    // importBillId pass through unchanged. The fragment must have been created
                    // with arguments, or the !! throws.
                    val mainBundle = Bundle(this@OrderQueryFragment.arguments!!)
                    val starttime = this@OrderQueryFragment.requireView()
                        .findViewById<TextView>(com.fensatra.light.R.id.starttime).text.toString()
                    // The dates are the text shown in the starttime and endtime views, in whatever
                    // format restoreFilterState or a later edit left there.
                    mainBundle.putString("startdate", starttime)
                    val endttime = this@OrderQueryFragment.requireView()
                        .findViewById<TextView>(com.fensatra.light.R.id.endtime).text.toString()
                    mainBundle.putString("enddate", endttime)
                    // ordertypename repeats the name argument and falls back to an empty string
                    // when it is absent.
                    mainBundle.putString(
                        "ordertypename",
                        mainBundle.getString("name", "")
                    )
                    mainBundle.putString("title", this@OrderQueryFragment.fragmentTitle)
                    // 处理转入单据选择
                    // Both branches open ProductSelectFragment, which also picks order and
                    // transfer lines and titles itself by importBillId.
                    val targetFragment = if (
                        this@OrderQueryFragment.billData.orderType == 7
                        || mainBundle.getInt("importBillId", 0) == 6
                        || mainBundle.getInt("importBillId", 0) == 5
                    ) {
                        ProductSelectFragment()

                    } else {
                        ProductSelectFragment()
                    }


                    targetFragment.arguments = mainBundle
                    // The host must be a BaseFragmentActivity, or this cast throws.
                    val hostActivity = this@OrderQueryFragment.activity as BaseFragmentActivity
                    hostActivity.showFragment(targetFragment)

                }

            })
        } else {
            super.onClick(v)
        }

    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        // This runs after super.onViewCreated, so it replaces any title set there. For example, a
        // name argument of 采购 gives 调入采购查询, and a missing name gives 调入订单查询.
        fragmentTitle = "调入" + this.arguments?.getString("name", "订单") + "查询"
    }

    override fun handleClick(view: View, showItem: BillShownItem) {
        // pendingItem is set for every clicked field, before either branch, so whichever screen
        // opens next leaves it pointing at this item.
        pendingItem = showItem
        when (showItem.key) {
            "storeid", "outstockid" -> {
                val menuIntent = Intent(context, EDchoiceActivility::class.java)
                menuIntent.putExtra("callno", 62)
                menuIntent.putExtra("title", "仓库选择列表")
                menuIntent.putExtra("includestop", "1")
                menuIntent.putExtra("inorout", 0)
                menuIntent.putExtra("userAuth", 0)
                startActivityForResult(menuIntent, 0)
            }

            else -> {
                super.handleClick(view, showItem)
            }
        }
    }

    override fun getShowItems(): List<BillShownItem> {
        // The two lists differ only in the warehouse part. orderType 7 replaces the single stockid
        // field with storeid (入库仓库) and outstockid (出库仓库), which handleClick intercepts, and every
        // other order type shares the first list.
        if (this.billData.orderType != 7) {

            return listOf<BillShownItem>(
                BillShownItem(
                    "orderno",
                    "单据编号",
                    "orderno",
                    ViewType.InputText.plus(ShowType.NORMAL_TEXT)
                ),
                BillShownItem(
                    "staffid",
                    "经手人",
                    "staff",
                    ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.STAFF)
                ),
                BillShownItem(
                    "partnerid",
                    "往来单位",
                    "partner",
                    ViewType.Text.plus(ShowType.NORMAL_TEXT)
                        .plus(ClickType.PARTNER)
                ),
                BillShownItem(
                    "stockid",
                    "仓库",
                    "stock",
                    ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.STOCK)
                ),
                BillShownItem(
                    "additional",
                    "附加说明",
                    "additional",
                    ViewType.InputText.plus(ShowType.NORMAL_TEXT)
                )
            )
        } else {
            return listOf<BillShownItem>(
                BillShownItem(
                    "orderno",
                    "单据编号",
                    "orderno",
                    ViewType.InputText.plus(ShowType.NORMAL_TEXT)
                ),
                BillShownItem(
                    "staffid",
                    "经手人",
                    "staff",
                    ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.STAFF)
                ),
                BillShownItem(
                    "partnerid",
                    "往来单位",
                    "partner",
                    ViewType.Text.plus(ShowType.NORMAL_TEXT)
                        .plus(ClickType.PARTNER)
                ),
                BillShownItem(
                    "storeid",
                    "入库仓库",
                    "stock",
                    ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.STOCK)
                ),
                BillShownItem(
                    "outstockid",
                    "出库仓库",
                    "outstock",
                    ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.STOCK)
                ),
                BillShownItem(
                    "additional",
                    "附加说明",
                    "additional",
                    ViewType.InputText.plus(ShowType.NORMAL_TEXT)
                )
            )
        }
    }




    override fun restoreFilterState() {
        // Sets a two-day window. The calendar steps back one day for the start and forward one for
        // the end, so if today is day N the fields read N-1 and N. Calendar.add carries over month
        // and year boundaries.
        val calendar = Calendar.getInstance(Locale.CHINA)
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        requireView().findViewById<TextView>(com.fensatra.light.R.id.starttime).setText(BillUtils.dateFormat.format(calendar.time))
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        requireView().findViewById<TextView>(com.fensatra.light.R.id.endtime).setText(BillUtils.dateFormat.format(calendar.time))
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
