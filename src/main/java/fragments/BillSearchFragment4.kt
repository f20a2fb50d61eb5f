/*
 * Search form for bill lists. A query can come from typed text, from a scan result returned to
 * onActivityResult, or from a scanner sheet opened on empty; each path stores the text as the
 * order number before the base query runs. The search button loads the ordergoods permission map
 * asynchronously and checks the chosen bill state against it. Only then does it open a list
 * fragment with a copy of the arguments plus the date range, the 0-based bill state and a title.
 * getShowItems decides which form rows appear, depending on the order type and the build.
 */
package fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.renlalix.scanner.BarcodeResultListener
import com.google.zxing.Result
import com.fensatra.light.R
import com.fensatra.goods.BuildConfig
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType
import utils.ConfigLoader
import utils.DialogUtils

class BillSearchFragment4 : BillReportSearchFragment() {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returns when there is no intent or it has no extras; any requestCode is accepted, and a
        // missing result key gives an empty query.
        val extras = data?.extras ?: return
        if (resultCode == Activity.RESULT_OK) {
            val qrcode = extras.getString("result", "")
            onQuery(qrcode)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.search -> {
                val configLoader = ConfigLoader(context, "ordergoods")
                configLoader.load(object : ConfigLoader.PermissionCallback {
                    override fun onLoaded(map: ConfigLoader.ConfigMap) {
                        // The arguments are copied so this form's own bundle stays unchanged;
                        // arguments must be set, or !! throws.
                        with(Bundle(arguments!!)) {
                            var billState = getInt("billState", 0)
                            // Bill state 1 needs the 业务草稿 permission and 3 needs 经营历程; other
                            // states pass unchecked, and a key absent from the map makes !! throw.
                            if (billState - 1 == 0 && !map["业务草稿"]!! || billState - 1 == 2 && !map["经营历程"]!!
                            ) {
                                DialogUtils.showToastRes(context, R.string.author_forbidden)
                                // Because with is inline, this return leaves onLoaded, so no list
                                // fragment is opened.
                                return
                            }
                            // Shifts to the 0-based value stored below, e.g. 3 becomes 2 after the
                            // permission check.
                            billState--
                            putString(
                                "startdate",
                                requireView().findViewById<TextView>(com.fensatra.light.R.id.starttime).text.toString()
                            )
                            putString(
                                "enddate",
                                requireView().findViewById<TextView>(com.fensatra.light.R.id.endtime).text.toString()
                            )
                            putInt("billState", billState)
                            putString("ordertypename", arguments?.getString("name"))
                            putString("title", arguments?.getString("name") + "列表")
                            (activity as BaseFragmentActivity).showFragment(
                                BaseListFragment2().apply {
                                    arguments = this@with
                                }
                            )
                        }
                    }

                })
            }
            else -> super.onClick(v)
        }
    }

    override fun onQuery(query: String) {
        // Stored before calling super so the base query sees the order number.
        delegateItem.saveValue(null, "orderno", query)
        super.onQuery(query)
    }

    override fun getShowItems(): MutableList<BillShownItem> =
        mutableListOf(
            BillShownItem("orderno", "单据编号", "orderno", ViewType.InputText.plus(ShowType.NORMAL_TEXT)),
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
                ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.PARTNER)
            ),
            BillShownItem(
                "stockid", "仓库",
                "stock",
                ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.STOCK)
            ),
            BillShownItem("billState", "单据状态", "", ViewType.Spinner.toFlag()),
            BillShownItem("auditStatus", "审核状态", "", ViewType.Spinner.toFlag()),
            BillShownItem("notes", "备注", "notes", ViewType.InputText.plus(ShowType.NORMAL_TEXT)),
            BillShownItem(
                "additional",
                "附加说明",
                "additional",
                ViewType.InputText.plus(ShowType.NORMAL_TEXT)
            )
        ).apply {
            if (billData.orderType == 7) {
                // Removes by position, here the fourth row (仓库), so adding a row before it changes
                // what is removed for order type 7.
                removeAt(3)
            }
            if (!BuildConfig.isPro) {
                removeAll { it.title == "审核状态" }
            }
        }

    override fun onEmptyHook() {
        super.onEmptyHook()
        val sheetFragment = ScanSheetFragment()
        sheetFragment.setResultListener(object : BarcodeResultListener {
            override fun handleResult(result: Result): Boolean {
                onQuery(result.text)
                sheetFragment.dismiss()
                return false
            }
        })
        sheetFragment.show(childFragmentManager, "scanner")
    }
}
