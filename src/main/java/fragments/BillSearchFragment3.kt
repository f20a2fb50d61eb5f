/*
 * Search form for bills that, on search, loads the "ordergoods" permission config and only then
 * decides whether to open a result list. The billState chosen in the form is shifted down by one
 * and checked against two permission flags. If allowed, a list fragment is chosen by order type
 * and receives a copy of this fragment's arguments plus the dates, state and title read from the
 * form. Other clicks fall through to the parent search form.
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
import utils.ConfigLoader
import utils.DialogUtils.showToastRes

class BillSearchFragment3 : BillReportSearchFragment() {

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.search -> {
                ConfigLoader(context, "ordergoods").load(object : ConfigLoader.PermissionCallback {
                    override fun onLoaded(c: ConfigLoader.ConfigMap) {
                        // A stored value of 1 gives state 0, which requires "业务草稿"; 3 gives state
                        // 2, which requires "经营历程"; every other state passes without a check.
                        val state = delegateItem.getInt("billState", 0) - 1
                        if ((state == 0 && !c["业务草稿"]!!)
                            || (state == 2 && !c["经营历程"]!!))
                        {
                            showToastRes(context, R.string.author_forbidden)
                        } else {
                            // Only orderType 158 gets the amount list; every other type uses the
                            // generic list.
                            val oFragment =  if (billData.orderType == 158) {
                                BillAmountListFragment()
                            } else {
                                BaseListFragment2()
                            }

                            // Copying the arguments carries the caller's keys, such as order type,
                            // into the list; arguments must be non-null here.
                            val bundle = Bundle(arguments!!)
                            bundle.putString("startdate", requireView().findViewById<TextView>(R.id.starttime).text.toString())
                            bundle.putString("enddate", requireView().findViewById<TextView>(R.id.endtime).text.toString())
                            // The already decremented state is stored, not the raw form value.
                            bundle.putInt("billState", state)
                            bundle.putString("ordertypename", arguments?.getString("name"))
                            bundle.putString("title", arguments?.getString("name") + "列表")
                            oFragment.setArguments(bundle)
                            (activity as BaseFragmentActivity).showFragment(oFragment)
                        }
                    }
                })
            }
            else -> {
                super.onClick(v)
            }
        }
    }

    /**
     * These entries define the form's fields; the two spinner entries pass an empty third value,
     * while the others pass a key and combine a view type with a show type and, for pickers, a
     * click type.
     */
    override fun getShowItems(): List<BillShownItem> {
        return listOf(
            BillShownItem("orderno", "单据编号", "orderno", ViewType.InputText.plus(ShowType.NORMAL_TEXT)),
            BillShownItem("staffid", "经手人", "staff", ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.STAFF)),
            BillShownItem("branchid", "往来机构", "branch", ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.ORGANIZED)),
            BillShownItem("stockid", "仓库", "stock", ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.STOCK)),
            BillShownItem("departid", "部门", "depart", ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.DEPART)),
            BillShownItem("billState", "单据状态", "", ViewType.Spinner.toFlag()),
            BillShownItem("auditStatus", "审核状态", "", ViewType.Spinner.toFlag()),
            BillShownItem("additional", "附加说明", "additional", ViewType.InputText.plus(ShowType.NORMAL_TEXT))
        )
    }



}
