/*
 * Builds the master-field form of a bill: the list of fields, a custom picker for the partner
 * field and the business-type spinner. getShowItems returns ten fields, each with a key, a label,
 * a display key and view or click flags; two of them are gated by an auth key. Clicking partnerid
 * opens a customer list and waits for a result with request code 0. Other clicks and other
 * spinners are handled by the base fragment. The spinner writes bussType, its own position and its
 * label through delegateItem, and its first selection is worked out from billData.stateCode.
 */
package app.bill

import unnamed.RowMap
import unnamed.Row
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.fensatra.t1fxzyb.activity.Customer_Manage
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType
import kotlin.math.max

class BillMasterFragment2 : BaseBillFieldsFragment<Row>(), RowMap {
    override fun getShowItems(): List<BillShownItem> {
        return listOf(
                BillShownItem("orderdate", "单据日期", "orderdate", ViewType.Text + ShowType.DATA + ClickType.DATE, authKey = "[允许修改单据日期]"),
                BillShownItem("orderno", "单据编号", "orderno", ViewType.InputText + ShowType.NORMAL_TEXT, authKey = "[允许修改单据编号]"),
                BillShownItem("bussTypePos", "业务类型", "bussTypeName", ViewType.Spinner.toFlag()),
                BillShownItem("partnerid", "往来单位", "partner", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.PARTNER),
                BillShownItem("staffid", "经手人", "staff", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF),
                BillShownItem("outstockid", "出库仓库", "outstock", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STOCK),
                BillShownItem("departid", "部门", "depart", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.DEPART),
                BillShownItem("auditid", "审核人", "audit", ViewType.Text + ShowType.NORMAL_TEXT),
                BillShownItem("notes", "摘要", "notes", ViewType.InputText + ShowType.NORMAL_TEXT),
                BillShownItem("additional", "附加说明", "additional", ViewType.InputText + ShowType.NORMAL_TEXT)
        )
    }

    override fun handleClick(view: View, showItem: BillShownItem) {
        // Stores the clicked item before branching, so it is set both for the partner pick and for
        // the base handling.
        pendingItem = showItem
        when (showItem.key) {
            "partnerid" -> {
                val intent = Intent(activity, Customer_Manage::class.java)
                intent.putExtra("Custchoice", true)
                intent.putExtra("title", "往来单位列表")
                // custtype is 4 when billData.stateCode is 1 and 3 for any other state.
                intent.putExtra("custtype", if (billData.stateCode == 1) 4 else 3)
                intent.putExtra("includestop", 0)
                startActivityForResult(intent, 0)
            }
            else -> super.handleClick(view, showItem)
        }
    }

    override fun bindSpinner(spinner: Spinner, showItem: BillShownItem) {
        when (showItem.key) {
            "bussTypePos" -> {
                val spinnerAdapter = ArrayAdapter<String>(requireContext(), com.fensatra.light.R.layout.spinneritem, com.fensatra.light.R.id.textView)
                // Options depend on the two permission. With neither permission, the adapter
                // stays empty, so no selection is made below.
                if ((permission["销售立账方式"] == true) && (permission["进货立账方式"] == true)) {
                    spinnerAdapter.addAll(listOf("销售", "进货退货"))
                } else if ((permission["销售立账方式"] == true)) {
                    spinnerAdapter.add("销售")
                } else if ((permission["进货立账方式"] == true)) {
                    spinnerAdapter.add("进货退货")
                }
                spinner.adapter = spinnerAdapter
                spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onNothingSelected(parent: AdapterView<*>) {
                    }

                    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                        val item = spinnerAdapter.getItem(position)
                        if (item != null) {
                            // base is the bussType of position 0: it is 1 when 销售立账方式 is allowed,
                            // otherwise 2 when only 进货立账方式 is allowed. With both permissions,
                            // position 1 (进货退货) writes 2. With only 进货立账方式, position 0 writes 2.
                            val base = if ((permission["销售立账方式"] == true)) 1 else if ((permission["进货立账方式"] == true)) 2 else 1
                            delegateItem.writeValue(null, "bussType", base + position)
                            delegateItem.writeValue(null, showItem.key, position)
                            delegateItem.writeValue(null, showItem.showKey, item)
                        }
                    }
                }
                if (!spinnerAdapter.isEmpty) {
                    // Reverses that mapping as stateCode minus base, clamped at 0. For example,
                    // stateCode 2 with both permissions selects position 1. Passing false turns
                    // off the selection animation.
                    spinner.setSelection(max(0, billData.stateCode - if ((permission["销售立账方式"] == true)) 1 else if ((permission["进货立账方式"] == true)) 2 else 1), false)
                }
            }
            else -> super.bindSpinner(spinner, showItem)
        }
    }


    /**
     * Only calls the superclass; there is no extra teardown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
