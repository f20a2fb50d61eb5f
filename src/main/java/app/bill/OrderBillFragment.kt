/*
 * Declares the header fields of an order bill and customizes two kinds of them: the business-type
 * spinner and the incoming and outgoing store pickers. Picking a spinner position writes it to
 * bussType. If lines already have a positive order value, a confirm dialog first either filters
 * the lines and resets the bill, or reverts the selection. Store clicks open the same choice
 * activity with request code 0 for the incoming store and 1 for the outgoing one. Every other key
 * falls back to the base fragment.
 */
package app.bill

import unnamed.TermMap
import unnamed.Term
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
import kotlin.math.abs
import utils.DialogUtils

class OrderBillFragment : BaseBillFieldsFragment<Term>(),TermMap {
    /**
     * Each entry gives a key, a label and a display key, plus view, show and click flags joined
     * with +. Only orderdate and orderno carry an authKey, and bussTypePos is the only spinner.
     */
    override fun getShowItems() = listOf(
            BillShownItem("orderdate","单据日期","orderdate",
                ViewType.Text + ShowType.DATA + ClickType.DATE, authKey = "[允许修改单据日期]"),
            BillShownItem("orderno","单据编号","orderno",
                ViewType.InputText + ShowType.NORMAL_TEXT, authKey = "[允许修改单据编号]"),
            BillShownItem("staffid","经手人","staff",
                ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF),
            BillShownItem("storeid","入库仓库","stock",
                ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STOCK),
            BillShownItem("outstockid","出库仓库","outstock",
                ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STOCK),
            BillShownItem("departid","部门","depart",
                ViewType.Text + ShowType.NORMAL_TEXT + ClickType.DEPART),
            BillShownItem("bussTypePos","业务类型","bussTypeName",
                ViewType.Spinner.toFlag()),
            BillShownItem("auditid","审核人","audit",
                ViewType.Text + ShowType.NORMAL_TEXT),
            BillShownItem("notes","摘要","notes",
                ViewType.InputText + ShowType.NORMAL_TEXT),
            BillShownItem("additional","附加说明","additional",
                ViewType.InputText + ShowType.NORMAL_TEXT),
        )
    /**
     * The spinner has two entries: position 0 is 要货 and 1 is 退货. The initial selection comes from
     * delegateItem.stateCode.
     */
    override fun bindSpinner(spinner: Spinner, showItem: BillShownItem) {
        when(showItem.key) {
            "bussTypePos" -> {
                // context!! throws if the fragment has no context, so this binding must run while
                // the fragment is attached.
                val context = context!!
                val adapter = ArrayAdapter<String>(context, R.layout.spinneritem, R.id.textView).apply {
                    addAll("仓库要货单(要货)","仓库要货单(退货)")
                }
                spinner.adapter = adapter
                spinner.setSelection(delegateItem.stateCode,false)
                spinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                        // Only a real change of type can need the dialog. Reselecting the current
                        // position still rewrites bussType with the same value.
                        if(delegateItem.stateCode != position) {
                            val subItems = billData.subItems
                            // Example: with lines whose order values are 0 and 3, the 3 triggers
                            // the confirm dialog. If every order is 0 or below, the new type is
                            // written at once.
                            if(subItems.any { it.order>0 }) {
                                DialogUtils.showConfirmDialogFlag(this@OrderBillFragment.context, "调单类型变更，是否清除之前调单信息并继续",{ _, _ ->
                                    basePres.filterItems(0) { (it as GoodsItem).order >= 0 };
                                    keepItems = false;
                                    // The write comes after the reset, so the chosen position is
                                    // the last value written to bussType.
                                    basePres.resetBill();
                                    delegateItem.writeValue(null,"bussType", position);
                                },{ _, _ ->
                                    spinner.setSelection(abs(position-1));
                                    delegateItem.writeValue(null,"bussType", abs(position-1));
                                },false)
                            } else {
                                delegateItem.writeValue(null,"bussType", position)
                            }

                        } else {
                            delegateItem.writeValue(null,"bussType", position);
                        }
                    }
                    override fun onNothingSelected(parent: AdapterView<*>) {
                    }
                }
            }
            else -> {
                super.bindSpinner(spinner, showItem)
            }
        }
    }

    override fun handleClick(view: View, showItem: BillShownItem) {
        // pendingItem is set for every key before branching, so it also holds the item on the
        // paths handed to the base class.
        pendingItem = showItem;
        when(showItem.key) {
            "storeid" -> {
                // Both store pickers send the same extras except inorout, userAuth and the request
                // code.
                val intent = Intent(this.activity, EDchoiceActivility::class.java);
                intent.putExtra("callno",62);
                intent.putExtra("title","仓库选择列表");
                intent.putExtra("includestop",0);
                intent.putExtra("inorout",2);
                intent.putExtra("userAuth",billData.stateCode);
                intent.putExtra("ordertypeid", billData.orderType);
                startActivityForResult(intent, 0);
            }
            "outstockid" -> {
                val intent = Intent(activity, EDchoiceActivility::class.java);
                intent.putExtra("callno",62);
                intent.putExtra("title","仓库选择列表");
                intent.putExtra("includestop",0);
                intent.putExtra("inorout",1);
                // the outgoing stock uses the inverted state code
                intent.putExtra("userAuth",1-billData.stateCode);
                intent.putExtra("ordertypeid",billData.orderType);
                startActivityForResult(intent, 1);
            }
            else -> {
                super.handleClick(view, showItem)
            }
        }
    }

    private var keepItems = false
}
