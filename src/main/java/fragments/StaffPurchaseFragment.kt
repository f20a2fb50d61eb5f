/*
 * Runs a staff purchase statistics search. On search it loads the ordergoods config, checks a
 * permission flag, and only then opens PurchaseStatisticFragment with the dates and the selected
 * bill types. The additions button lets the user choose which of four bill types to include, and
 * the choice is stored in billTypes for the next search.
 */
package fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import entry.BillShownItem
import utils.DialogUtils
import utils.ConfigLoader

class StaffPurchaseFragment : BillReportSearchFragment() {
    override fun getShowItems(): List<BillShownItem> {
        return super.getShowItems()
    }

    /**
     * Holds one flag per entry of the bills array in the additions branch, matched by index; all
     * four start selected.
     */
    var billTypes = BooleanArray(4) { true }
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.search -> {
                ConfigLoader(context, "ordergoods").load(object : ConfigLoader.PermissionCallback {
                    override fun onLoaded(permissionResult: ConfigLoader.ConfigMap) {
                        // The cast needs the entry to be present and Boolean, or it throws; a
                        // false value shows a toast instead of navigating.
                        val permission = permissionResult["订单查询"] as Boolean
                        if (permission) {
                            val bundle = Bundle(arguments!!)
                            bundle.putString(
                                "startdate",
                                requireView().findViewById<TextView>(com.fensatra.light.R.id.starttime).text.toString()
                            )
                            bundle.putString(
                                "enddate",
                                requireView().findViewById<TextView>(com.fensatra.light.R.id.endtime).text.toString()
                            )
                            // Reads name from the copied bundle, which holds the caller's
                            // arguments, and defaults to an empty string.
                            bundle.putString(
                                "ordertypename",
                                bundle.getString("name", "")
                            )
                            bundle.putBooleanArray("billTypes", billTypes)
                            bundle.putString(
                                "title",
                                "职员进货统计"
                            )
                            val fragment =
                                PurchaseStatisticFragment()
                            fragment.arguments = bundle
                            (activity as BaseFragmentActivity).showFragment(
                                fragment
                            )
                        } else {
                            DialogUtils.showToast(
                                context,
                                "您尚未被授权执行该功能！"
                            )
                        }
                    }
                })
            }
            R.id.additions -> {
                val bills = arrayOf("进货单", "进货退货单","进货换货单","受托结算单")
                // Hands the dialog a copy, so the dialog never holds the stored billTypes array;
                // that array changes only when a confirmed result replaces it below.
                DialogUtils.showMultiChoiceDialogWithDefaults(
                    context,
                    bills,
                    billTypes.copyOf(),
                    object :DialogUtils.OnMultiChoiceConfirm{
                        override fun onChoicesConfirmed(choices: BooleanArray, canceled: Boolean) {
                            if (!canceled) {
                                // A canceled dialog leaves the previous selection in place.
                                billTypes = choices
                                val sb = StringBuilder()
                                // Joins the checked labels with commas. For example, choices
                                // true,false,true,false give the first and third labels separated
                                // by one comma once the trailing comma is dropped.
                                choices.forEachIndexed { ci, ca ->
                                    if (ca) sb.append(bills[ci]).append(',')
                                }
                                // The guard skips the trim when nothing was checked, since
                                // deleteCharAt on an empty builder would throw.
                                if (sb.isNotEmpty()) sb.deleteCharAt(sb.lastIndex)
                                val clauses = sb.toString()
                            }
                        }
                    }
                    ,
                    false
                )
            }
            else -> super.onClick(v)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
