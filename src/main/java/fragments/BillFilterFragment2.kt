/*
 * A bill filter screen built on BillReportSearchFragment. A tap on the search button loads the
 * "ordergoods" config, checks the chosen bill state against it, and then opens a BaseListFragment2
 * in the host BaseFragmentActivity with the date range and state added to this fragment's
 * arguments. Any other click goes to the parent. getShowItems chooses the form rows from
 * billData.orderType and removes the audit row outside pro builds.
 */
package fragments

import android.os.Bundle
import android.view.View
import com.fensatra.light.R
import com.fensatra.goods.BuildConfig
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType
import kotlinx.android.synthetic.main.dialog_timefilter.*
import utils.ConfigLoader
import utils.DialogUtils

class BillFilterFragment2: BillReportSearchFragment() {

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.search -> //点击查询按钮的处理
                ConfigLoader(context, "ordergoods").load(object : ConfigLoader.PermissionCallback {
                    override fun onLoaded(map: ConfigLoader.ConfigMap) {
                        // The stored spinner value is shifted down by one, so a stored 1 becomes
                        // billState 0. The permission test and the new fragment's "billState"
                        // argument both see the shifted value.
                        val billState = delegateItem.getInt("billState") - 1
                        val forbiddenFun = {
                            DialogUtils.showToastRes(context, R.string.author_forbidden)
                        }
                        // State 0 needs the 业务草稿 flag and state 2 needs 经营历程, while any other
                        // state passes with no flag. For example, billState 1 opens the list even
                        // when both flags are false, but billState 2 with 经营历程 false shows the
                        // author_forbidden toast.
                        if((billState != 0 || map["业务草稿"]!!) && (billState != 2 || map["经营历程"]!!)) {
                            //跳转到对应的列表fragment
                            Bundle(arguments!!)
                                .apply {
                                    // The new bundle starts as a copy of every original argument
                                    // and then overrides these keys, and the dates are the plain
                                    // text of the two time fields.
                                    putString("startdate", starttime.text.toString())
                                    putString("enddate", endtime.text.toString())
                                    putInt("billState", billState)
                                    putString("ordertypename", arguments?.getString("name"))
                                    putString("title", arguments?.getString("name") + "列表")
                                }.let { bundle ->
                                    BaseListFragment2().apply { arguments = bundle }
                                }.let { (activity as BaseFragmentActivity).showFragment(it)
                                }
                        } else {
                            forbiddenFun()
                        }
                    }
                })
            else -> super.onClick(v)
        }
    }

    /**
     * Order types 102 and 105 get every row except partnerid (往来单位), and all other types show it
     * as well. In non-pro builds the also step drops the row titled 审核状态 from whichever list was
     * built.
     */
    override fun getShowItems(): MutableList<BillShownItem> {
        return when(billData.orderType) {
            102, 105 ->
                mutableListOf(BillShownItem("orderno", "单据编号", "orderno",
                                       ViewType.InputText + ShowType.NORMAL_TEXT),
                         BillShownItem("staffid", "经手人", "staff", ViewType.Text + ShowType.NORMAL_TEXT +
                                 ClickType.STAFF),
                         BillShownItem("billState", "单据状态", "", ViewType.Spinner.toFlag()),
                         BillShownItem("auditStatus", "审核状态", "", ViewType.Spinner.toFlag()),
                         BillShownItem("notes", "摘要", "notes", ViewType.InputText + ShowType.NORMAL_TEXT),
                         BillShownItem("additional", "附加说明", "additional", ViewType.InputText + ShowType.NORMAL_TEXT))

            else -> {
                mutableListOf(BillShownItem("orderno", "单据编号", "orderno",
                                       ViewType.InputText + ShowType.NORMAL_TEXT),
                         BillShownItem("staffid", "经手人", "staff", ViewType.Text + ShowType.NORMAL_TEXT +
                                 ClickType.STAFF),
                         BillShownItem("partnerid", "往来单位", "partner", ViewType.Text + ShowType.NORMAL_TEXT +
                                 ClickType.PARTNER),
                         BillShownItem("billState", "单据状态", "", ViewType.Spinner.toFlag()),
                         BillShownItem("auditStatus", "审核状态", "", ViewType.Spinner.toFlag()),
                         BillShownItem("notes", "摘要", "notes", ViewType.InputText + ShowType.NORMAL_TEXT),
                         BillShownItem("additional", "附加说明", "additional", ViewType.InputText + ShowType.NORMAL_TEXT))

            }
        }.also {if(!BuildConfig.isPro) it.removeAll { it.title == "审核状态" }}
    }

}
