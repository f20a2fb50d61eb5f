/*
 * Adds field-specific behaviour to a bill master fragment for goods bills. It fills the invoice
 * and business-type spinners, customizes how the membership-card and cost-payment fields display
 * and write back, and opens chooser activities for branch, settlement unit and cost account.
 * Spinner and text bindings write their results into delegateItem and read bill state from
 * billData. Business types are fetched lazily by a SQL query the first time their spinner is
 * bound. pendingItem is set before any click branch runs, so it always holds the clicked item.
 */
package app.bill

import android.content.Intent
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import api.ParamsRequestBody
import api.bindToLife
import androidx.core.content.ContextCompat
import com.fensatra.t1fxzyb.activity.AccountChoose
import com.fensatra.t1fxzyb.activity.BaseApplication
import com.fensatra.t1fxzyb.activity.BranchGroupChoice
import com.fensatra.t1fxzyb.activity.Customer_Manage
import com.fensatra.light.R
import entry.BillShownItem
import utils.CommonUtils
import utils.DialogUtils
import utils.ListParcelable
import kotlin.math.absoluteValue
import kotlin.math.max

abstract class BaseBillFieldsFragment<P: MasterView> : BillMasterFragment<GoodsItem, P>() {

    /**
     * Cached business-type rows, null until the query succeeds; each row is read for "名称" as
     * display text and "s_id" as the stored id.
     */
    private var bussTypes: List<Map<String, String>>? = null

    private fun loadBussTypes() {
        // The query rows are converted to maps. On success they are cached and isValid() runs; on
        // failure the throwable is shown in a dialog and the cache stays null.
        val b = dataCapture.querySqlDataWithParams(sqlId = 182, params = ParamsRequestBody(20, 0, "", 22, 1, BaseApplication.getUserID()))
            .map { it.toMapList() }
            .subscribe({ result ->
                bussTypes = result
                isValid()
            }, { e ->
                DialogUtils.showThrowableMessage(context, e)
            })
        // Ties the subscription to the fragment lifecycle instead of leaving it unmanaged.
        b.bindToLife(lifecycle)
    }

    override fun bindSpinner(spinner: Spinner, showItem: BillShownItem) {
        when (showItem.key) {
            "invoicePos" -> {
                val adapter = ArrayAdapter<String>(requireContext(), R.layout.spinneritem, R.id.textView)
                val arr = resources.getStringArray(R.array.invoices)
                adapter.addAll(arr.toList())
                spinner.adapter = adapter
                // Position comes from the absolute bill count minus one, clamped at 0. For
                // example, billCount -2 gives position 1, and billCount 0 gives -1, which is
                // clamped to 0.
                spinner.setSelection(max(0, billData.billCount.absoluteValue - 1), false)
                // Writes a default invoice only when none exists yet: -1 under the permission and
                // order-type match below, otherwise 1.
                if (billData.getExtra<Any?>("invoice", null) == null) {
                    val saleBlue = CommonUtils.isTrue(permission["销售立账类型"])
                    val inBlue = CommonUtils.isTrue(permission["进货立账类型"])
                    // && binds tighter than ||, so this reads as (saleBlue and order type 4) or
                    // (inBlue and order type 3).
                    if (saleBlue && billData.orderType == 4 || inBlue && billData.orderType == 3) {
                        delegateItem.writeValue(null, "invoice", -1)
                    } else {
                        delegateItem.writeValue(null, "invoice", 1)
                    }
                }
                spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                        // Returns early when the spinner reports the position already reflected by
                        // billCount, so the initial selection callback does not reset the count.
                        // For example, billCount -3 ignores position 2.
                        val invoicetype = billData.billCount.absoluteValue - 1
                        if (invoicetype == position) return

                        val keyItem = adapter.getItem(position)
                        if (keyItem != null) {
                            val saleBlue = CommonUtils.isTrue(permission["销售立账类型"])
                            val inBlue = CommonUtils.isTrue(permission["进货立账类型"])
                            if (saleBlue && billData.orderType == 4 || inBlue && billData.orderType == 3) {
                                // Under the matching permission the stored invoice is negative.
                                // For example, position 1 is stored as -2.
                                delegateItem.writeValue(null, "invoice", (position + 1) * -1)
                            } else {
                                delegateItem.writeValue(null, "invoice", (position + 1))
                            }
                            // Every real invoice change resets the presenter count to 0 before the
                            // display text is written.
                            basePres.setCount(0)
                            delegateItem.writeValue(null, showItem.showKey, keyItem)
                        }
                    }
                    override fun onNothingSelected(parent: AdapterView<*>) {}
                }
            }
            "bussTypePos" -> {
                // On the first bind without data, the spinner is left without an adapter and the
                // query is started instead.
                if (bussTypes == null) {
                    loadBussTypes()
                    return
                }
                val adapter = ArrayAdapter<String>(requireContext(), R.layout.spinneritem, R.id.textView)
                // A missing name becomes an empty string, so adapter positions stay aligned with
                // bussTypes indices.
                adapter.addAll(bussTypes!!.map { it["名称"] ?: "" })
                spinner.adapter = adapter
                // The stored value under showItem.key is the list position, not the s_id.
                spinner.setSelection(delegateItem.getInt(showItem.key), false)
                spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                        val bussType = delegateItem.getInt(showItem.key)
                        if (bussType == position) return
                        val keyItem = adapter.getItem(position)
                        if (keyItem != null) {
                            // Three writes keep the id, display text and position consistent. The
                            // id is looked up by position, which relies on the adapter being built
                            // from bussTypes in the same order.
                            delegateItem.writeValue(null, "bussType", CommonUtils.toInt(bussTypes!![position]["s_id"]))
                            delegateItem.writeValue(null, showItem.showKey, keyItem)
                            delegateItem.writeValue(null, showItem.key, position)
                        }
                    }
                    override fun onNothingSelected(parent: AdapterView<*>) { }
                }
            }
            else -> super.bindSpinner(spinner, showItem)
        }
    }

    override fun bindValue(value: TextView, showItem: BillShownItem) {
        value.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        when (showItem.key) {
            "vipCard" -> {
                // Requires the value view's parent to be a ViewGroup holding an R.id.action image;
                // otherwise the cast or the lookup fails.
                val action = value.parent.let { it as ViewGroup}.findViewById<ImageView>(R.id.action)
                action.visibility = if (billData.attributes.isNotEmpty()) View.VISIBLE else View.GONE
                if (billData.attributes.isNotEmpty()) {
                    action.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.delete))
                    // Clearing the card empties both memcardno and the vipCard map, then refreshes
                    // the adapter so the row redraws.
                    action.setOnClickListener {
                        delegateItem.saveValue(null, "memcardno", "")
                        delegateItem.saveValue(null, "vipCard", HashMap<String, String>())
                        adapter.refresh()
                    }
                } else {
                    // Removes the delete handler when there are no attributes, so tapping the
                    // "more" icon cannot clear data.
                    action.setOnClickListener(null)
                    action.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.more))
                }
                super.bindValue(value, showItem)
            }
            "costpaymoney" -> {
                value.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                // Display binder: shows an empty string if no payment has PayType 2. It shows
                // "***" unless both amountVisible and costVisible are true; otherwise it shows the
                // formatted amount.
                delegateItem.bindTextView(showItem.key, value, object: ValueBinder<TextView> {
                    override fun bind(tv: TextView, key: String?, value: Any?) {
                        val pays = billData.paymentList.filter { CommonUtils.toInt((it as Map<String, Any?>)["PayType"]) == 2 }
                        val visible = amountVisible && costVisible
                        (tv as TextView).text = if (pays.isEmpty()) "" else if (visible) CommonUtils.formatMoneyDefault(value) else "***"
                    }
                })
                // Edit binder: every edit sets status 1024. A zero value becomes empty text; for
                // example, typing 0 stores "".
                delegateItem.setTextBinder(showItem.key, object: ValueBinder<TextView> {
                    override fun bind(tv: TextView, key: String?, value: Any?) {
                        delegateItem.setStatus(1024)
                        val text = if (CommonUtils.toBigDecimal(value).toDouble() == 0.0) "" else CommonUtils.formatMoneyDefault(value)
                        val pays = billData.paymentList.filter { CommonUtils.toInt((it as Map<String, Any?>)["PayType"]) == 2 }
                        // With exactly one PayType-2 payment, its "支付金额" entry is overwritten with
                        // the text.
                        if (pays.size == 1) {
                            (pays.lastOrNull() as MutableMap<String, String>?)?.put("支付金额", text)
                        } else if (pays.size > 1) {
                            // With several PayType-2 payments, no single entry is updated, and the
                            // presenter's setItemValue(null, 0) is called instead.
                            basePres.setItemValue(null, 0)
                        }
                    }
                })
            }
            else -> super.bindValue(value, showItem)
        }
    }

    override fun handleClick(view: View, showItem: BillShownItem) {
        pendingItem = showItem
        when (showItem.key) {
            "branchid" -> {
                val intent = Intent(activity, BranchGroupChoice::class.java)
                intent.putExtra("callno", 142)
                intent.putExtra("title", "机构选择列表")
                intent.putExtra("includestop", 0)
                intent.putExtra("ordertypeid", billData.orderType)
                // Asks for confirmation only when the bill has a nonzero count and sub-items.
                // Confirming launches the same intent; the null cancel handler does nothing.
                if (billData.count != 0 && billData.subItems.isNotEmpty()) {
                    DialogUtils.showConfirmDialogFlag(context, "选择机构会清除现在已选择商品信息!是否继续?", { _,_ ->
                        startActivityForResult(intent, 1) }, null, false)
                } else {
                    startActivityForResult(intent, 1)
                }
            }
            "costsettleid" -> {
                val intent = Intent(activity, Customer_Manage::class.java)
                intent.putExtra("Custchoice", true)
                intent.putExtra("title", "结算单位列表")
                intent.putExtra("custtype", 4)
                intent.putExtra("includestop", 0)
                // Shares request code 2 with the costaccount chooser, so the request code alone
                // does not tell these two results apart.
                startActivityForResult(intent, 2)
            }
            "costaccount" -> {
                val intent = Intent(activity, AccountChoose::class.java)
                intent.putExtra("ordertypeid", billData.orderType)
                intent.putExtra("departid", billData.flag2)
                // Multiple accounts are allowed only for non-special bills.
                intent.putExtra("multiAccount", !billData.isSpecial)
                intent.putExtra("payorin", 1)
                // Passes only the already chosen PayType-2 payments whose amount is above zero;
                // zero or negative amounts are left out.
                intent.putExtra("accounts", ListParcelable(billData.paymentList.filter { i ->
                    val pay = (i as Map<String, Any?>)
                    CommonUtils.toInt(pay["PayType"]) == 2 && pay["支付金额"].let(CommonUtils::toBigDecimal).toDouble() > 0
                }))
                startActivityForResult(intent, 2)
            }
            else -> super.handleClick(view, showItem)
        }
    }
}
