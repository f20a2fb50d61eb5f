/*
 * Drives the header part of a bill-entry screen. It builds the list of header fields from saved
 * settings for the order type, shows their values with amount and cost masking, and opens a picker
 * activity when a field is tapped. A presenter of type P, given through setPresenter, supplies the
 * bill state used as both billData and delegateItem. It must be set before the view is created,
 * because isValid, the button handlers and the result handler all use it. setPermissions fills the
 * permission map, sets the amount and cost flags and rebuilds the list. Picker results go back to
 * the presenter through onActivityResult.
 */
package app.bill

import utils.PreferenceHelper
import utils.CommonUtils
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.AccountChoose
import com.fensatra.t1fxzyb.activity.BaseActivity
import com.fensatra.t1fxzyb.activity.Customer_Manage
import com.fensatra.t1fxzyb.activity.DeliveryAddChoose
import com.fensatra.t1fxzyb.activity.EDchoiceActivility
import com.fensatra.t1fxzyb.activity.MemberShipCheck
import entry.BillShownItem
import fragments.BaseBillFragment
import org.json.JSONArray
import unnamed.toIterable
import java.math.BigDecimal
import androidx.recyclerview.widget.RecyclerView
import utils.DialogUtils
import utils.ListParcelable
abstract class BillMasterFragment<G, P : BillView2<*>> :
    BaseBillFragment<BaseBillInfo>(),
    View.OnClickListener, BillListContract<G,P> {

    /**
     * Only setPermissions changes this. It stays false until permissions arrive, so amounts are
     * masked and amount-gated actions are refused before then.
     */
    protected var amountVisible2 = false
        private set
    /**
     * Also set only in setPermissions. For purchase orders it is needed on top of amountVisible2
     * to show or edit the paid money and to allow several accounts.
     */
    protected var costVisible = false
        private set
    lateinit var basePres: P
    /**
     * Lazy, so calcContext hands out one provider object for the life of the fragment. That object
     * reads billData, permission and delegateItem at call time, so it always sees their current
     * contents.
     */
    private val providerLazy = lazy {
        object : BillValueProvider {

            /**
             * Keys are resolved in a fixed order: the special costaccount key first, then the
             * permission map, then the bill state. A key present in permission never reaches
             * delegateItem.
             */
            override fun <T> getValue(key: String, index: Int): T? {
                val realValue = when {
                    key == "costaccount" -> {
                        // Counts payment entries whose PayType converts to 2. With more than one,
                        // a fixed multi-account label is returned. With exactly one, its account
                        // name is returned. With none, or a missing name, the empty string is
                        // returned.
                        val accounts = billData.paymentList.filter {
                            CommonUtils.toInt(it["PayType"]) == 2
                        }
                        if (accounts?.size?:0 >1)
                            "现金银行多账户"
                        else (accounts?.firstOrNull()?.get("账户名称") as String?)?:""
                    }
                    // A permission key that is present but maps to null ends the lookup with null
                    // rather than falling through to the bill state.
                    permission.containsKey(key) -> permission.get(key) ?: return null
                    else -> delegateItem.readValue(Any::class.java, null, key) ?: return null
                }
                // The cast to T is unchecked. A caller asking for the wrong type gets the failure
                // where it uses the value, not here; permission values are Booleans and
                // costaccount is a String.
                return realValue as T
            }
        }
    }

    private fun createParamProvider(): BillValueProvider {
        return providerLazy.value
    }

    /**
     * The base layout is created first. The bottom bar that holds the reset and print buttons is
     * then inflated into it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // the bottom bar is added into the base layout
        return view?.let { inflater.inflate(R.layout.extension_bill_master_bottom, it as ViewGroup, true) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // isValid runs here, so basePres and billData must already be set through setPresenter, or
        // the lateinit access throws.
        super.onViewCreated(view, savedInstanceState)
        isValid()
        view.postDelayed(EmptyRunnable, 100)
        // Both buttons exist only because of the bar inflated in onCreateView. Their clicks go to
        // onClick.
        requireView().findViewById<Button>(com.fensatra.light.R.id.reset).setOnClickListener(this)
        requireView().findViewById<Button>(com.fensatra.light.R.id.print).setOnClickListener(this)
    }

    /**
     * Returns the same lazily created provider on every read.
     */
    override val calcContext: BillValueProvider
        get() = createParamProvider()

    /**
     * Rebuilds the adapter's field list from settings stored per order type. It returns true only
     * when some settings string was saved.
     */
    override fun isValid(): Boolean {
        val billSettings =
            PreferenceHelper.getBookPreferences(requireContext(), billData.orderType).getString(
                "bill_setting_master",
                ""
            )!!
        // saved settings are a flat list of [title, shown] pairs
        val showItems = if (billSettings.length > 0) {
            // The saved JSON is split into pairs, and a pair is kept only when it has a second
            // element that CommonUtils.isTrue accepts. Each kept title is matched to a copy of the
            // available item with that title, and unmatched titles are dropped. Example: [A, true,
            // B, false, C] gives the chunks [A,true], [B,false] and [C], so only A's copy is
            // shown, in saved order.
            JSONArray(billSettings).toIterable<Any>().chunked(2).filter { it.size >1 && CommonUtils.isTrue(it[1])}.mapNotNull { keys->
                getShowItems().firstOrNull {
                    it.title == keys[0] as String
                }?.copy()
            }
        }
        else
            getShowItems()
        // Every item in the new list has its key passed to delegateItem.removeView and then to
        // basePres.showMessage, so basePres must be set by this point.
        showItems.forEach {
            delegateItem.removeView(it.key)
            basePres.showMessage(it.key)
        }
        // The list is copied into a mutable list, so the adapter does not hold showItems itself.
        adapter.setItems(showItems.toMutableList())
        return if (billSettings.isNotEmpty()) true else false
    }

    override val context2: Context?
        get() = context

    /**
     * Assumes the hosting context is a BaseActivity; any other context throws ClassCastException.
     */
    override fun setEnabled(enabled: Boolean){
        (context as BaseActivity).setAddToTop(enabled)
    }
    /**
     * Returns the titles of every available item, including those hidden by the saved settings. It
     * is final, so subclasses cannot change it.
     */
    final override fun getKeys(): List<String> = getShowItems().map { it.title }

    /**
     * Only clears focus and hides the keyboard. When the activity is not a BaseActivity, it does
     * nothing.
     */
    override fun refresh() {
        (activity as? BaseActivity)?.clearFocusAndHideKeyboard()
    }

    override fun setReadOnly(readOnly: Boolean) {
        (context as BaseActivity).showLoadingDialog(readOnly)
    }

    override fun setPermissions(permission: Map<String, Boolean>) {
        // New entries are merged into the existing map and overwrite matching keys. Old keys are
        // never removed.
        this.permission.putAll(permission)
        // Each flag is true only when its permission is present and exactly true; a missing or
        // false entry hides the figures.
        amountVisible2 = true == (permission["查看金额权限"] == true)
        costVisible = true == (permission["查看成本权限"] == true)
        // Copies the amount flag into the inherited amountVisible, which the value binders read
        // when they mask text.
        amountVisible = amountVisible2
        // Rebuilds the list so editability and masking follow the new flags. This needs an
        // attached context, because isValid calls requireContext.
        isValid()
    }

    override fun getShownItem(key: String): BillShownItem? {
        // Searches only the items currently in the adapter, so a field hidden by the settings
        // gives null.
        return adapter.getItems().firstOrNull { it.key == key }
    }

    override fun setPresenter(p: P) {
        // The bill state from the presenter serves as both billData and delegateItem, so a change
        // made through one is seen through the other.
        basePres = p
        billData = p.getBillState()
        delegateItem = p.getBillState()
    }

    /**
     * Each known key opens its picker and returns. Any other key falls through to the base
     * handler, and the result comes back through onActivityResult with request code 0 or 1.
     */
    override fun handleClick(
        view: View,
        showItem: BillShownItem
    ) {
        // The keyboard is hidden before the picker opens, and pendingItem records which field the
        // coming result belongs to.
        refresh()
        pendingItem=showItem
        when (showItem.key) {
            "vipCard" -> {
                var intent = Intent(activity, MemberShipCheck::class.java)
                intent.putExtra("ordertypeid", billData.orderType)
                intent.putExtra("orderdate", billData.barcode)
                intent.putExtra("departid", billData.decimalPlaces)
                startActivityForResult(intent, 0)
                return
            }
            "deliveryman" -> {
                val i1 = Intent(activity, EDchoiceActivility::class.java)
                i1.putExtra("callno", 63)
                i1.putExtra("title", "送货人选择列表")
                i1.putExtra("includestop", 0)
                startActivityForResult(i1, 1)
                return
            }
            "settleid" -> {
                var intent = Intent(
                    activity,
                    Customer_Manage::class.java
                )
                intent.putExtra("Custchoice", true)
                intent.putExtra("title", "结算单位列表")
                val custtype: Int
                // Example: a special purchase order gets 4 here, because the purchase check comes
                // first, while the partnerid branch below gives the same bill 0.
                custtype = when {
                    // The purchase check comes first, so a purchase order gets 4 even when it is
                    // also special.
                    billData.isPurchaseOrder() -> {
                        4
                    }
                    billData.isSpecial -> {
                        0
                    }
                    else -> {
                        3
                    }
                }
                intent.putExtra("custtype", custtype)
                intent.putExtra("includestop", 0)
                startActivityForResult(intent, 1)
                return
            }
            "partnerid" -> {
                var intent =
                    Intent(activity, Customer_Manage::class.java)
                intent.putExtra("Custchoice", true)
                intent.putExtra("title", "往来单位列表")
                intent.putExtra(
                    "custtype",
                    when {
                        billData.isSpecial -> {
                            0
                        }
                        billData.orderType == 3 -> {
                            4
                        }
                        billData.orderType == 4 -> {
                            3
                        }
                        !billData.isPurchaseOrder() -> {
                            3
                        }
                        else -> {
                            4
                        }
                    }
                )
                intent.putExtra("includestop", 0)
                startActivityForResult(intent, 0)
                return
            }
            "departid" -> {
                var intent = Intent(
                    activity,
                    EDchoiceActivility::class.java
                )
                intent.putExtra("callno", 64)
                intent.putExtra("title", "部门选择列表")
                intent.putExtra("includestop", 0)
                startActivityForResult(intent, 0)
                return
            }
            "accountid" -> {
                // Opening the account picker needs amount visibility or a special bill. Otherwise
                // only a toast is shown.
                if (amountVisible2 || billData.isSpecial ) {
                    var intent = Intent(
                        activity,
                        AccountChoose::class.java
                    )
                    intent.putExtra("ordertypeid", billData.orderType)
                    intent.putExtra("partnerid", billData.payMode)
                    // Purchase orders need both amount and cost visibility for multiple accounts.
                    // Other orders allow them unless special.
                    if (billData.isPurchaseOrder()) {
                        intent.putExtra(
                            "multiAccount",
                            amountVisible2 && costVisible
                        )
                    } else intent.putExtra("multiAccount", !billData.isSpecial)
                    intent.putExtra(
                        "payorin",
                        when {
                            billData.orderType == 3 -> {
                                1
                            }
                            billData.orderType == 4 -> {
                                0
                            }
                            !billData.isPurchaseOrder() -> {
                                0
                            }
                            else -> {
                                1
                            }
                        }
                    )
                    // With no price rule, or no totaldismoney entry in the totals, this extra is a
                    // null Double.
                    intent.putExtra(
                        "calculate",
                        billData.priceRule?.calculateTotals(
                            0
                        )?.get("totaldismoney")?.toDouble()
                    )
                    intent.putExtra("isEmpty", billData.subItems.isEmpty())
                    // Only entries whose PayType is 0 and whose paid amount parses above zero are
                    // passed on. An entry with amount 0 is left out.
                    intent.putExtra("accounts", ListParcelable(billData.paymentList.filter {
                        CommonUtils.toInt(it["PayType"]) == 0 && CommonUtils.parse(it["支付金额"]).toDouble() > 0
                    }))
                    startActivityForResult(intent, 0)
                } else DialogUtils.showToastRes(context, R.string.author_forbidden)
                return
            }
            "staffid" -> {
                val i1 = Intent(activity, EDchoiceActivility::class.java)
                i1.putExtra("callno", 63)
                i1.putExtra("title", "职员选择列表")
                i1.putExtra("includestop", 0)
                startActivityForResult(i1, 0)
                return
            }
            "auditid" -> {
                var i1 = Intent(
                    activity,
                    EDchoiceActivility::class.java
                )
                i1.putExtra("callno", 98)
                i1.putExtra("ordertypeid", billData.orderType)
                i1.putExtra("title", "审核人选择")
                startActivityForResult(i1, 0)
                return
            }
            "deliveryadd" -> {
                // The address picker needs a partner, meaning payMode above 0. The partner id sent
                // is count when the bill is enabled and payMode otherwise, and the card id is
                // converted with toInt.
                if (billData.payMode > 0) startActivityForResult(
                    Intent(
                        activity,
                        DeliveryAddChoose::class.java
                    ).putExtra("title", "送货人地址列表").
                    putExtra("partnerid",if (billData.isEnabled) billData.count else billData.payMode)
                        .putExtra("vipNo",CommonUtils.toInt(billData.attributes["卡ID"])),
                    1
                ) else DialogUtils.showToast(
                    context,
                    "请先选择往来单位"
                )
                return
            }
            "outstockid" -> {
                var intent = Intent(
                    activity,
                    EDchoiceActivility::class.java
                )
                // Differs from storeid only in inorout 1 against 2 and request code 1 against 0.
                // Both include stopped entries only for order type 1002.
                intent.putExtra("callno", 62)
                intent.putExtra("title", "仓库选择列表")
                intent.putExtra(
                    "includestop",
                    if (billData.orderType == 1002) 1 else 0
                )
                intent.putExtra("inorout", 1)
                intent.putExtra("ordertypeid", billData.orderType)
                startActivityForResult(intent, 1)
                return
            }
            "storeid" -> {
                var intent = Intent(
                    activity,
                    EDchoiceActivility::class.java
                )
                intent.putExtra("callno", 62)
                intent.putExtra("title", "仓库选择列表")
                intent.putExtra(
                    "includestop",
                    if (intArrayOf(1002).contains(billData.orderType)) 1 else 0
                )
                intent.putExtra("inorout", 2)
                intent.putExtra("ordertypeid", billData.orderType)
                startActivityForResult(intent, 0)
                return
            }
            "orderno" -> {
                // Tapping an empty order number clears the bill data through the presenter. A
                // filled one does nothing, and neither case reaches the base handler.
                if (TextUtils.isEmpty((view as TextView).text.toString())) basePres.clearData( )
                return
            }
        }
        super.handleClick(view, showItem)
    }

    override fun isEditable(showItem: BillShownItem): Boolean {
        // The base rule decides first. The notes and paymoney keys can then override it.
        var editable = super.isEditable(showItem)
        // Notes become read-only when the auto-summary permission is true. paymoney stays editable
        // only if the base allows it and, for a purchase order, both flags are set, or for other
        // orders amountVisible2 is set.
        when(showItem.key) {
            "notes" -> editable = !CommonUtils.isTrue(permission["录入单据时单据自动生成摘要"])
            "paymoney" ->editable = if(editable) (if (billData.isPurchaseOrder()) costVisible && amountVisible2 else amountVisible2) else false
        }
        return editable
    }

    override fun bindValue(value: TextView, showItem: BillShownItem) {
        // Alignment and typeface are set for every key before the key-specific binding.
        value.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        value.typeface = Typeface.DEFAULT
        when (showItem.key) {
            "alreadypay" -> delegateItem.bindTextView(
                showItem.key,
                value,
                object : ValueBinder<TextView> {
                    override fun bind(view: TextView, key: String?, value: Any?) {
                        // With amounts hidden, the paid figure is shown as three asterisks instead
                        // of the money text.
                        view.setText(if (amountVisible) CommonUtils.formatMoneyDefault(value) else "***")
                    }
                })
            "paymoney" -> {
                // Restricts typing to decimal numbers, since the text binder below parses what is
                // entered as money.
                value.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                delegateItem.bindTextView(
                    showItem.key,
                    value,
                    object : ValueBinder<TextView> {
                        override fun bind(
                            view: TextView,
                            key: String?,
                            value: Any?
                        ) {
                            // Purchase orders need cost visibility on top of amount visibility to
                            // show the figure.
                            val isCostVisible = if (billData.isPurchaseOrder()) amountVisible && costVisible else amountVisible
                            view.setText(if (isCostVisible) CommonUtils.formatMoneyDefault(value) else "***")
                        }
                    })
                // Runs when the user edits the paid money. It sets status 64 and spreads the value
                // over the payment list.
                delegateItem.setTextBinder(
                    showItem.key,
                    object : ValueBinder<TextView> {
                        override fun bind(
                            view: TextView,
                            key: String?,
                            value: Any?
                        ) {
                            delegateItem.setStatus(64)
                            // A value that parses to zero is stored as an empty string rather than
                            // a formatted zero.
                            val payMoney=if (CommonUtils.parse(value).toDouble() == 0.0) "" else CommonUtils.formatMoneyDefault(value)
                            val accounts=billData.paymentList.filter {
                                CommonUtils.toInt(it["PayType"]) == 0
                            }
                            // With exactly one PayType 0 entry, the amount is written into that
                            // entry. With several, the presenter gets the total to split. With
                            // none, only the status is set.
                            if (accounts.size ==1)
                            (accounts.firstOrNull() as MutableMap<String,Any>?)?.put("支付金额", payMoney )
                            else if(accounts.size > 1)
                            {
                                basePres.setTotalMoney(CommonUtils.parse(value))
                            }
                        }
                    })
            }
            "deliveryman" -> {
                // The base binding is applied first, and then its text binder is replaced so an
                // edit also sets status 4. A null value throws at the !!.
                super.bindValue(value, showItem)
                delegateItem.setTextBinder("deliveryman", object : ValueBinder<TextView> {
                    override fun bind(view: TextView, key: String?, value: Any?) {
                        view.text = value!!.toString()
                        delegateItem.setStatus(4)
                    }
                })
                return
            }
            "deliveryadd" -> {
                // Same pattern as deliveryman, but an edit sets status 2.
                super.bindValue(value, showItem)
                delegateItem.setTextBinder("deliveryadd", object : ValueBinder<TextView> {
                    override fun bind(view: TextView, key: String?, value: Any?) {
                        view.text = value!!.toString()
                        delegateItem.setStatus(2)
                    }
                })
                return
            }
            "alreadyprepay" -> {
                delegateItem.bindTextView(
                    "alreadyprepay",
                    value,
                    object : ValueBinder<TextView> {
                        override fun bind(view: TextView, key: String?, value: Any?) {
                            view.text =
                                if (amountVisible) CommonUtils.formatMoneyDefault(value) else "***"
                        }
                    })
            }
            "auditid" -> delegateItem.bindTextView(
                "audit",
                value,
                object : ValueBinder<TextView> {
                    override fun bind(view: TextView, key: String?, value: Any?) {
                        // When goodsId is zero or negative, a fixed multi-level audit label is
                        // shown in place of the value.
                        view.text =
                            if (billData.goodsId <=0) "多级审核" else value!!.toString()
                    }
                })
            else -> super.bindValue(value, showItem)
        }
    }

    /** Scrolls the field list to the field at index. */
    override fun setFocusIndex(index: Int) {
        // Does nothing when the view is gone or has no recyclerView.
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(index)
    }

    /** Shows the bill's current values again. */
    override fun refresh2() {
        adapter.refresh()
    }

    /** The header of a new bill, or of a draft that may be changed, can be edited. */
    override fun isEditable(): Boolean = !billData.hasPositiveCount() || permission["草稿单据修改"] == true

    /**
     * Reset rebuilds the field list from the saved settings.
     */
    override fun onReset() {
        isValid()
    }

    /** The header shows no line totals; its values are shown again. */
    override fun onDataLoaded(data: Map<String, BigDecimal>) {
        adapter.refresh()
    }

    /**
     * Shows the bill's current values again without changing which fields are listed.
     */
    public override fun onRefresh() {
        adapter.refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The presenter is told before the base teardown. This throws if setPresenter was never
        // called.
        basePres.onDestroy()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // When the picker returned result code 1 and the bill already has sub or goods items, the
        // user must confirm in a dialog first. The presenter only sees the result from the
        // dialog's callback.
        if (resultCode==1 && (billData.subItems.isNotEmpty()||billData.goodsItems.isNotEmpty()) ) {
            DialogUtils.showMessageDialog(requireContext(),"更新往来单位并重新提价?"
            ) { _: DialogInterface?, _: Int ->
                val extras =data?.extras?: Bundle()
                // Activity.RESULT_OK is always passed as the third argument, next to the real
                // result code. The base handler runs only when the presenter reports it did not
                // handle the result.
                if(!basePres.handleActivityResult(requestCode,resultCode, Activity.RESULT_OK,extras))
                    super.onActivityResult(requestCode, resultCode, data)
            }
        }
        else {
            // Same handling as the confirmed path, but it runs at once.
            val extras = data?.extras ?: Bundle()
            if (!basePres.handleActivityResult(requestCode,resultCode, Activity.RESULT_OK, extras))
                super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // A confirmation dialog appears only when the bill is enabled and has sub items.
            // Otherwise the reset runs at once.
            R.id.reset -> if (billData.isEnabled && !billData.subItems.isEmpty()) DialogUtils.showConfirmDialogFlag(
                getContext(),
                "重置会清除现在已选择商品信息!是否继续?",
                { _: DialogInterface?, _: Int ->
                    basePres.resetBill()
                    // The list is refreshed after resetBill so it reflects the presenter's new
                    // state.
                    adapter.refresh()
                }, null, false
            ) else {
                // The list is refreshed after resetBill, so it shows the presenter's new state.
                basePres.resetBill()
                adapter.refresh()
            }
            // Printing is left entirely to the presenter.
            R.id.print -> basePres.printBill()
            else -> {}
        }
    }

    private object EmptyRunnable : Runnable {
        override fun run() {
        }
    }
}
