/*
 * Describes the ten fields of an order bill form and customizes two of them. handleClick stores
 * the tapped item in pendingItem, then either launches the customer list for the partner field
 * with request code 0 or defers to the base class. bindSpinner builds the business-type choices
 * from two permission flags and preselects one from billData.stateCode. On selection, it writes
 * the derived bussType, the position and the entry text through delegateItem.
 */
package app.bill

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.Customer_Manage
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType
import kotlin.math.abs

/**
 * Bill form with a fixed field list; the partner field opens a customer picker and the
 * business-type spinner is filled by permission.
 */
class BillOrderFragment : BaseBillFieldsFragment<BillView4>(), GoodsListView2 {

    /**
     * Adds no teardown of its own beyond the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each item's flag is the sum of a ViewType and an optional ShowType and ClickType. The date
     * and number items are the only ones carrying an authKey. The business-type item stores its
     * position under bussTypePos and its text under bussTypeName.
     */
    override fun getShowItems(): List<BillShownItem> {
        return listOf(
            BillShownItem(
                "orderdate",
                "单据日期",
                "orderdate",
                ViewType.Text + ShowType.DATA + ClickType.DATE,
                authKey = "[允许修改单据日期]"
            ),
            BillShownItem(
                "orderno",
                "单据编号",
                "orderno",
                ViewType.InputText + ShowType.NORMAL_TEXT,
                authKey = "[允许修改单据编号]"
            ),
            BillShownItem("bussTypePos", "业务类型", "bussTypeName", ViewType.Spinner.toFlag()),
            BillShownItem(
                "partnerid",
                "往来单位",
                "partner",
                ViewType.Text + ShowType.NORMAL_TEXT + ClickType.PARTNER
            ),
            BillShownItem(
                "staffid",
                "经手人",
                "staff",
                ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF
            ),
            BillShownItem(
                "storeid",
                "入库仓库",
                "stock",
                ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STOCK
            ),
            BillShownItem(
                "departid",
                "部门",
                "depart",
                ViewType.Text + ShowType.NORMAL_TEXT + ClickType.DEPART
            ),
            BillShownItem("auditid", "审核人", "audit", ViewType.Text + ShowType.NORMAL_TEXT),
            BillShownItem("notes", "摘要", "notes", ViewType.InputText + ShowType.NORMAL_TEXT),
            BillShownItem(
                "additional",
                "附加说明",
                "additional",
                ViewType.InputText + ShowType.NORMAL_TEXT
            )
        )
    }

    override fun handleClick(view: View, showItem: BillShownItem) {
        // Recorded before the key check, so it is set for every tapped item, including those
        // handled by the base class.
        pendingItem = showItem
        when (showItem.key) {
            "partnerid" -> {
                val it = Intent(activity, Customer_Manage::class.java)
                it.putExtra("Custchoice", true)
                it.putExtra("title", "往来单位列表")
                // Customer type 4 is requested only when the business type (stateCode) is 3, otherwise 3.
                it.putExtra(
                    "custtype",
                    if (billData.stateCode == 3) {
                        4
                    } else {
                        3
                    }
                )
                it.putExtra("includestop", 0)
                // The picker's result returns to this fragment under request code 0.
                startActivityForResult(it, 0)
            }

            else -> {
                super.handleClick(view, showItem)
            }
        }
    }

    override fun bindSpinner(
        spinner: Spinner,
        showItem: BillShownItem
    ) {
        // Only the business-type item gets this custom binding; every other spinner item uses the
        // base binding.
        if (showItem.key == "bussTypePos") {
            val adapter =
                ArrayAdapter<String>(requireContext(), R.layout.spinneritem, R.id.textView)
            // Both permission on gives two entries, one gives one entry, neither leaves the
            // adapter empty. Each permission must be present as a Boolean or the cast fails.
            run {
                if (permission["销售立账方式"] as Boolean) {
                    if (permission["进货立账方式"] as Boolean) {
                        adapter.addAll(listOf("进货", "销售退货"))
                    } else {
                        adapter.add("销售退货")
                    }
                } else {
                    if (permission["进货立账方式"] as Boolean) {
                        adapter.add("进货")
                    }
                }
            }
            spinner.adapter = adapter
            // Nothing is preselected for an empty list or a stateCode of zero or below. Position is
            // |stateCode - offset|, e.g. stateCode 3 with offset 2 selects position 1.
            if (!adapter.isEmpty && billData.stateCode > 0) {
                // The offset is 1 only when 销售立账方式 is granted and 进货立账方式 is not, so stateCode 1
                // then selects position 0; in every other case the offset is 2.
                spinner.setSelection(
                    abs(
                        billData.stateCode - if (permission["销售立账方式"] as Boolean && (permission["进货立账方式"] as Boolean).not()) {
                            1
                        } else {
                            2
                        }
                    ), false
                )
            }
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The entry text at the chosen position; the null check skips all writes if no
                    // entry exists there.
                    val key = adapter.getItem(position)
                    if (key != null) {
                        // bussType is |position - offset| with the same offset as the
                        // preselection. With both permissions, position 0 writes 2 and position 1
                        // writes 1; with only 销售立账方式, position 0 writes 1.
                        delegateItem.writeValue(
                            null,
                            "bussType",
                            abs(
                                position -
                                        if (permission["销售立账方式"] as Boolean && (permission["进货立账方式"] as Boolean).not()) {
                                            1
                                        } else {
                                            2
                                        }
                            )
                        )
                        // Position goes under bussTypePos and the entry text under bussTypeName,
                        // the item's key and showKey.
                        delegateItem.writeValue(null, showItem.key, position)
                        delegateItem.writeValue(null, showItem.showKey, key)
                    }
                }

                // An empty selection leaves the stored values unchanged.
                override fun onNothingSelected(parent: AdapterView<*>) {}
            }
        } else {
            super.bindSpinner(spinner, showItem)
        }
    }
}
