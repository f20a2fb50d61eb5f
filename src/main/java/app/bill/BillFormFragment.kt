/*
 * Describes the header fields of a bill form and customises two of them on top of
 * BaseBillFieldsFragment. getShowItems builds the field list, where each entry combines a key, a
 * label, a stored name, view, show and click flags, and an optional permission key. bindSpinner
 * handles only the bussTypePos spinner: its selection mirrors billData.stateCode, and changing it
 * resets the bill and stores the new position, after a confirmation when goods are present.
 * handleClick opens a choice activity for the outstockid field and passes every other key to the
 * base class.
 */
package app.bill

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.EDchoiceActivility
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType
import utils.DialogUtils
import kotlin.math.abs

internal class BillFormFragment : BaseBillFieldsFragment<ValueEditable>(), ShowItemsProvider {
    override fun getShowItems(): MutableList<BillShownItem> {
        // A new list is built on each call. The bussTypePos entry carries only the Spinner view
        // flag and no show or click flag. Only the date, number and audit entries have an authKey.
        return mutableListOf<BillShownItem>(
            BillShownItem("orderdate", "单据日期", "orderdate", ViewType.Text + ShowType.DATA + ClickType.DATE, authKey = "[允许修改单据日期]"),
            BillShownItem("orderno", "单据编号", "orderno", ViewType.InputText + ShowType.NORMAL_TEXT, authKey = "[允许修改单据编号]"),
            BillShownItem("staffid", "经手人", "staff", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF),
            BillShownItem("storeid", "本方仓库*", "stock", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STOCK),
            BillShownItem(
                "outstockid",
                "对方仓库",
                "outstock",
                ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STOCK
            ),
            BillShownItem("departid", "部门", "depart", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.DEPART),
            BillShownItem(
                "bussTypePos",
                "业务类型",
                "bussTypeName",
                ViewType.Spinner.toFlag()
            ),
            BillShownItem("arrivedate", "交货日期", "arrivedate", ViewType.Text + ShowType.DATA + ClickType.DATE),
            BillShownItem("auditid", "审核人", "audit", ViewType.Text + ShowType.NORMAL_TEXT, authKey = "[操作员可以选择审核人]"),
            BillShownItem(
                "deliveryadd",
                "交货地址",
                "deliveryadd",
                ViewType.InputText + ShowType.NORMAL_TEXT
            ),
            BillShownItem("notes", "摘要", "notes", ViewType.InputText + ShowType.NORMAL_TEXT),
            BillShownItem("additional", "附加说明", "additional", ViewType.InputText + ShowType.NORMAL_TEXT)
        )
    }

    override fun bindSpinner(spinner: Spinner, showItem: BillShownItem) {
        when (showItem.key) {
            "bussTypePos" -> {
                // The !! throws if the fragment is not attached to a context when the spinner is
                // bound.
                val context: Context = getContext()!!
                val adapter1 =
                    ArrayAdapter<String?>(context, R.layout.spinneritem, R.id.textView)
                // The two entries sit at positions 0 and 1, which are compared directly with
                // billData.stateCode.
                adapter1.addAll("仓库要货单(要货)", "仓库要货单(退货)")
                spinner.adapter = adapter1
                // The stored code is selected without animation before the listener is attached.
                spinner.setSelection(billData.stateCode, false)
                spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>, view: View?,
                        position: Int, id: Long
                    ) {
                        // The spinner can report the position that is already stored, for example
                        // on its first layout. In that case the guard makes the callback do
                        // nothing.
                        if (billData.stateCode != position) {
                            // Items with limit >= 0 count as entered goods; only their
                            // presence triggers the confirmation.
                            val hasArticle = billData.subItems.any { t ->
                                t.limit >= 0
                            }
                            // When goods are present the change needs confirmation. Otherwise the
                            // bill is reset and the position saved straight away.
                            if (hasArticle) {
                                // On confirm, the items are filtered with the same limit >= 0
                                // predicate, the bill is reset, and the position is saved under
                                // bussType, not bussTypePos. On cancel, abs(position - 1) maps 1
                                // to 0 and 0 to 1, which reselects the other of the two entries.
                                // Because nothing was saved, stateCode is unchanged, so the
                                // callback that follows is stopped by the guard.
                                DialogUtils.showConfirmDialogFlag(
                                    this@BillFormFragment.context,
                                    "业务类型变更，是否清除商品信息并继续",
                                    DialogInterface.OnClickListener { dialog, which ->
                                        basePres.filterItems(0, { item -> (item as GoodsItem).limit >= 0 })
                                        basePres.resetBill()
                                        delegateItem.saveValue(null, "bussType", position)
                                    },
                                    DialogInterface.OnClickListener { dialog, which ->
                                        spinner.setSelection(abs(position - 1))
                                    }, true
                                )
                            } else {
                                // These are the same reset and save steps as the confirm branch,
                                // with no items filtered.
                                basePres.resetBill()
                                delegateItem.saveValue(null, "bussType", position)
                            }
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) { /* nothing, just leave it*/
                    }
                })
            }

            else -> {
                // Spinner items other than bussTypePos use the base binding.
                super.bindSpinner(spinner, showItem)
            }
        }
    }

    override fun handleClick(view: View, showItem: BillShownItem) {
        // pendingItem is set for every key before dispatch, including keys handled by super.
        refresh()
        pendingItem = showItem
        when (showItem.key) {
            "outstockid" -> {
                // Only outstockid is handled here. The activity is started for a result with
                // request code 1, and includestop is 1 only when billData.orderType equals 1002.
                val intent = Intent(activity, EDchoiceActivility::class.java)
                intent.putExtra("callno", 62)
                intent.putExtra("title", "仓库选择列表")
                intent.putExtra("includestop", if (billData.orderType == 1002) 1 else 0)
                intent.putExtra("inorout", 1)
                intent.putExtra("userAuth", 0)
                intent.putExtra("ordertypeid", billData.orderType)
                startActivityForResult(intent, 1)
            }

            else -> super.handleClick(view, showItem)
        }
    }
}
