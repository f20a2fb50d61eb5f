package app.bill

import utils.CommonUtils
import utils.BillUtils
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import api.ParamsRequestBody
import app.calc.BillSubmitter
import app.calc.OrderCache
import app.orderprint.PrinterProvider
import capture.DataLoader
import com.fensatra.t1fxzyb.activity.BaseActivity
import com.fensatra.t1fxzyb.activity.BaseApplication
import com.fensatra.t1fxzyb.activity.BluetoothMain
import com.fensatra.t1fxzyb.activity.Goods_Edit_Detail
import entry.SqlDataResponse
import fragments.GoodsItemListDialog
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.math.BigDecimal
import utils.ConfigLoader
import utils.DataProviderFactory
import utils.DialogUtils
import utils.ItemsCallback
import utils.ListParcelable
import utils.MapParcelable
import utils.PreferenceHelper

/**
 * The presenter of a bill screen: it owns the bill (billData), its header page (master) and its
 * goods pages (detailList), and implements what the pages and the screen ask of it (BillView2,
 * MasterView). Subclasses, one per bill type, add the rules of their type by overriding the open
 * members, always after calling super.
 */
abstract class BillPresenterBase<P, MASTER : BillListContract<*, *>, DETAIL : BillDetailView<*>>(
    val billData: BillData,
    val master: MASTER,
    vararg detailList: DETAIL
) : BillListPresenter<P, MASTER, DETAIL> {

    /** The goods pages; index = list of the bill (0 subItems, 1 goodsItems). */
    val detailList: Array<out DETAIL> = detailList

    /** The permissions of the bill type, set by the screen (setPermissions). */
    val permissions = ConfigLoader.ConfigMap()

    /** True while a print started by checkAndPrint runs. */
    var isPrinting = false

    private var selectedCount = 0
    private val disposables = CompositeDisposable()

    /** The screen's context: the header page's. */
    val context: Context?
        get() = master.context2

    /** The data service: the server, or the downloaded database offline. */
    val dataLoader: DataLoader by lazy { DataProviderFactory.createDataProvider(context!!, 0) }

    /**
     * Posts the bill (Bill2.api) in the mode chosen in its dialog; a finished post goes to
     * onSubmitFinished.
     */
    val submitter: BillSubmitter by lazy {
        object : BillSubmitter(context) {
            override fun onSubmitFinished(success: Boolean, message: String, shouldRetry: Boolean, bill: BillData?) {
                DialogUtils.showToast(this@BillPresenterBase.context, message)
                // The posted copy holds the number the bill got, which a print after posting shows.
                if (success) bill?.let { billData.setOrderno(it.povName) }
                if (success) onInsertEndChanged(false)
            }
        }
    }

    /** The local line cache of this bill (<book>_cache.db), made when the pages are bound. */
    val draftStore: OrderCache?
        get() = billData.getHolder()

    /**
     * The amounts of the bill may be shown (查看金额权限); otherwise texts built from them are
     * masked.
     */
    var isNewBill = true
        private set

    /** A draft may still be changed: new bills, or drafts with 草稿单据修改. */
    val isEditDraftAllowed: Boolean
        get() = !billData.hasPositiveCount() || permissions["草稿单据修改"] == true

    // ── BillListPresenter ───────────────────────────────────────────────────────────────────

    override fun setPermissions(permission: Map<String, Boolean>) {
        permissions.putAll(permission)
        isNewBill = permissions["查看金额权限"] == true
        // Once the header shows its rows, a bill handed over with a branch (159) trades with it.
        onPage(master) {
            master.setPermissions(permission)
            settleWithPartner()
        }
        detailList.forEach { page -> onPage(page) { page.setPermissions(permission) } }
    }

    /**
     * Runs action on a page once its view exists (at once when it already does): the screen may
     * hand over permissions and defaults before the pages are attached.
     */
    fun onPage(page: Any, action: () -> Unit) {
        val fragment = page as Fragment
        if (fragment.view != null) {
            action()
        } else {
            fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) {
                    owner.lifecycle.removeObserver(this)
                    action()
                }
            })
        }
    }

    /**
     * Applies the default handler (row 0), department (row 1), partner (row 3, the supplier, for
     * purchase types, else row 2) and the store of the bill's lines (row 4 out, row 5 in) to a new
     * bill; subclasses take the other rows their type needs.
     */
    override fun onDefaultListLoaded(defaultList: List<Map<String, String>>) {
        if (billData.hasPositiveCount() || defaultList.size < 2) return
        val staff = defaultList[0]
        if (CommonUtils.toInt(staff["基本信息ID"]) > 0 && billData.lineCount <= 0) {
            billData.setStaffid(CommonUtils.toInt(staff["基本信息ID"]))
            billData.setStaff(staff["名称"] ?: "")
        }
        val depart = defaultList[1]
        if (CommonUtils.toInt(depart["基本信息ID"]) > 0 && billData.decimalPlaces <= 0) {
            billData.setDepartid(CommonUtils.toInt(depart["基本信息ID"]))
            billData.setDepart(depart["名称"] ?: "")
        }
        val partner = defaultList.getOrNull(if (billData.isPurchaseOrder()) 3 else 2) ?: emptyMap()
        if (CommonUtils.toInt(partner["基本信息ID"]) > 0 && billData.payMode <= 0) {
            billData.setPartnerid(CommonUtils.toInt(partner["基本信息ID"]))
            billData.setPartner(partner["名称"] ?: "")
            billData.getBundle2().putString("往来单位地址", partner["add"])
            // The customer's settlement unit, saved beside it, comes with it.
            if (CommonUtils.toInt(partner["settleid"]) > 0) {
                billData.setSettleid(CommonUtils.toInt(partner["settleid"]))
                billData.setSettle(partner["settle"] ?: "")
            }
        }
        val out = billData.isOutStock(0)
        val store = defaultList.getOrNull(if (out) 4 else 5) ?: emptyMap()
        val storeId = CommonUtils.toInt(store["基本信息ID"])
        if (storeId > 0 && billData.getLimitFor(0) <= 0) {
            if (out) {
                billData.setOutstockid(storeId)
                billData.setOutstock(store["名称"] ?: "")
            } else {
                billData.setStoreid(storeId)
                billData.setStock(store["名称"] ?: "")
            }
        }
        onPage(master) { master.refresh2() }
    }

    /**
     * Copies the member card of data onto the bill (its attributes decide the member prices) and
     * reprices the lines.
     */
    override fun onDataChanged(data: OrderInfo, extra: Boolean) {
        if (data !== billData && data.memberCardNo.isNotEmpty()) {
            billData.setMemcardno(data.memberCardNo)
            billData.setVipCard(data.attributes)
        }
        settleWithPartner()
        if (extra) getItems(0).forEach { onItemChanged(it, 0) }
    }

    /** The partner and settlement that a header without their rows takes from its other rows. */
    fun settleWithPartner() {
        // A branch bill trades with the branch picked: the post carries it as the partner.
        if (master.getShownItem("partnerid") == null && billData.count > 0) {
            billData.setPartnerid(billData.count)
            billData.setPartner(billData.getBundle2().getString("branch", ""))
        }
        // A header with no settlement row (135, 136, the branch bills) settles with the partner.
        if (master.getShownItem("settleid") == null && billData.payMode > 0) {
            billData.setSettleid(billData.payMode)
            billData.setSettle(billData.customerName)
        }
    }

    override fun onItemChanged(item: GoodsItem, index: Int) {
        disposables.add(buildGoodsPriceReq(item, index).subscribe({ result ->
            result.toMapList().firstOrNull()?.let { fillResultItem(item, it, index) }
            setItemValue(item, index)
        }, { DialogUtils.showToast(context, "商品${item.remark}提取价格失败") }))
    }

    /**
     * A line whose cost follows its stock (先进先出, 后进先出): its stock is checked, then it is
     * priced again.
     */
    open fun onGoodsChanged(item: GoodsItem, index: Int) {
        disposables.add(checkStock(item, index).subscribe({ onItemChanged(item, index) },
            { DialogUtils.showErrorToast(context, it) }))
    }

    /**
     * The price of a line for this bill (call 94): type, goods, partner, unit, store, handler,
     * price rate, date, user, member card and the line's quantity.
     */
    override fun buildGoodsPriceReq(item: GoodsItem, requestCode: Int): Observable<SqlDataResponse> {
        val params = ArrayList<Any>()
        params.add(billData.orderType)
        params.add(item.typeCode)
        params.add(billData.payMode)
        params.add(item.precision)
        params.add(item.getStockId(billData, requestCode))
        params.add(billData.lineCount)
        params.add(billData.priceRate)
        params.add(billData.barcode)
        params.add(BaseApplication.getUserID())
        params.add(billData.storeType)
        params.add(billData.memberCardNo)
        params.add(billData.status)
        params.add(BillUtils.getWeekTag())
        params.add(item.quantity)
        params.add(item.source)
        if (item.unitName.isNotEmpty()) params.add(item.unitName) else params.add(-1)
        if (item.批次单据编号_ID > 0) params.add(item.批次单据编号_ID) else params.add(-1)
        if (item["批次赠送标识"] != null) params.add(if (CommonUtils.isTrue(item["批次赠送标识"])) 1 else 0) else params.add(-1)
        params.add(item.label)
        params.add(item.weight)
        params.add(billData.count)
        params.add(item.List_ID)
        return dataLoader.querySqlDataWithParams(sqlId = 94, params = ParamsRequestBody(params))
    }

    override fun fillResultItem(item: GoodsItem, resultItem: Map<String, String>, requestCode: Int) {
        item.applyPriceMap(context, resultItem, billData.orderType)
    }

    /**
     * The available quantity of a line in its store (call 115).
     */
    override fun checkStock(item: GoodsItem, pos: Int): Observable<Boolean> {
        val params = listOf<Any>(
            item.typeCode, item.getStockId(billData, pos), item.status, item.unitName, 20, 0,
            item.precision, BaseApplication.getUserID(), CommonUtils.toInt(item["Ser_ID"])
        )
        return dataLoader.querySqlDataWithParams(sqlId = 115, params = ParamsRequestBody(params))
            .map(QuantityUpdater(item))
    }

    /**
     * Adds a picked line to list pos, at the end or in front as the book setting says. A line
     * equal to one already there (same goods, store and unit) replaces it. A line without a
     * quantity gets the default quantity.
     */
    override fun addItem(pos: Int, item: GoodsItem, replaced: Int): Pair<Int, GoodsItem>? {
        val items = getItems(pos)
        item.pos = pos
        item.hostOrNull = draftStore
        context?.let { item.bindBillFields(it, 10000.0, billData, permissions) }
        // A line without a quantity takes the default one of Settings › 开单默认, when one is set.
        val defaultNum = DefaultNumSupplier(master)()
        if (item.quantity <= 0 && defaultNum > 0) item.quantity = defaultNum
        val index = items.indexOf(item)
        return when {
            index >= 0 && replaced >= 0 -> {
                items[index] = item
                index to item
            }
            isInsertEnd() -> {
                items.add(item)
                items.lastIndex to item
            }
            else -> {
                items.add(0, item)
                0 to item
            }
        }.also { draftStore?.saveGoods(item, pos.toString()) }
    }

    /**
     * Goods pages send the picked goods (resultCode 1 or RESULT_OK, "selectedList" or
     * BillUtils.pendingBundle), the edited lines (2, "goodslist") and imported lines (133 and 183,
     * "selected"); the header page's pickers are applied by the page and then reported with
     * onDataChanged.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, mode: Int, extraData: Bundle): Boolean {
        // The printer choice (1024) that a post and print opened is back: the posted bill is left,
        // as checkAndPrint leaves it after a print on the default printer.
        if (requestCode == 1024 && billData.isWeighed) {
            exitBill()
            return true
        }
        val pending = BillUtils.pendingBundle
        when (resultCode) {
            2 -> {
                val edited = pending?.getParcelable<ListParcelable<Map<String, Any>>>("goodslist")?.list
                BillUtils.pendingBundle = null
                if (edited != null) {
                    // The editor works on the bill's own list (and its bound lines), so it is copied
                    // before the list is refilled.
                    val lines = edited.map { it as? GoodsItem ?: GoodsItem(HashMap(it)) }
                    getItems(mode).clear()
                    getItems(mode).addAll(lines)
                    detailList.getOrNull(mode)?.onReset()
                    lines.forEach { draftStore?.saveGoods(it, mode.toString()) }
                    setItemValue(null, mode)
                }
                return true
            }
            75 -> if (mode == Activity.RESULT_OK) {
                // The header's account picker: the chosen accounts are the bill's payments, one
                // account taking the amount already typed.
                val rows = extraData.getParcelable<ListParcelable<Map<String, String>>>("accounts")?.list.orEmpty()
                if (rows.isEmpty()) return true
                billData.setAccountList(rows.map { HashMap(it).apply { putIfAbsent("支付金额", CommonUtils.formatMoneyDefault(billData.getBundle2().get("paymoney"))) } })
                billData.setAccountid(CommonUtils.toInt(rows[0]["账户ID"]))
                billData.setAccount(rows.joinToString(",") { it["账户名称"] ?: "" })
                master.refresh2()
                return true
            }
            133, 183 -> {
                val rows = pending?.getParcelable<ListParcelable<MutableMap<String, Any>>>("selected")?.list
                BillUtils.pendingBundle = null
                if (extraData.getBoolean("ok") && rows != null) {
                    fillList(rows.map { GoodsItem(it) }, true, false)
                }
                return true
            }
        }
        val picked = extraData.getParcelable<ListParcelable<MutableMap<String, Any>>>("selectedList")?.list
            ?: pending?.getParcelable<ListParcelable<MutableMap<String, Any>>>("selectedList")?.list
        if (picked != null && requestCode == 0) {
            BillUtils.pendingBundle = null
            BatchCallback(mode, null).onItemsSelected(picked.map { GoodsItem(it) }.toMutableList(), mode)
            return true
        }
        // The header page tells every result as RESULT_OK: its picker's choice goes into the row
        // that opened it, also when a type applies it later (after a confirmation). The presenter
        // looks at the changed bill right after that: a member card chosen (300) is handed on as
        // data of its own, since the bill itself with a card is taken for a bill as it was opened.
        val header = mode == Activity.RESULT_OK && master is fragments.BaseBillFragment<*>
        if (header) (master as fragments.BaseBillFragment<*>).applyPick(requestCode, resultCode, extraData)
        Handler(Looper.getMainLooper()).post {
            if (resultCode == 300) onDataChanged(BillData(billData.bundle), false) else settleWithPartner()
        }
        return header
    }

    // ── BillView2 ───────────────────────────────────────────────────────────────────────────

    open fun onDestroy() {
        disposables.dispose()
        draftStore?.close()
    }

    open fun getBillState(): BaseBillInfo = billData

    /**
     * Keeps only the lines of list mode that predicate accepts; saved lines that are dropped go to
     * the delete list, so the post removes them on the server.
     */
    open fun filterItems(mode: Int, predicate: (AbstractBillItemRule) -> Boolean) {
        val items = getItems(mode)
        val dropped = items.filterNot(predicate)
        if (billData.hasPositiveCount()) {
            billData.getDeleteList2().addAll(dropped.filter { it.ListID > 0 })
        }
        items.removeAll(dropped)
        detailList.getOrNull(mode)?.onReset()
        setItemValue(null, mode)
    }

    /** List 0 is the bill's subItems, any other its goodsItems. */
    open fun getItems(mode: Int): MutableList<GoodsItem> = if (mode == 0) billData.subItems else billData.goodsItems

    /** Page 0 is the header page, page i the goods page i - 1. */
    open fun getFragment2(index: Int): Fragment =
        (if (index == 0) master else detailList[index - 1]) as Fragment

    /**
     * Drops the bill number, so the post asks the server for a new one.
     */
    open fun clearData() {
        billData.setOrderno("")
        billData.setReGetNo(true)
        master.refresh2()
    }

    /**
     * Starts the bill again: every line is dropped and the pages are refreshed.
     */
    open fun resetBill() {
        for (mode in 0..1) {
            getItems(mode).clear()
            detailList.getOrNull(mode)?.onReset()
        }
        billData.setDeleteList(ArrayList())
        setItemValue(null, 0)
        master.refresh2()
    }

    /**
     * Called before the bill is posted: the lines are written to the local cache.
     */
    open fun saveBill() {
        billData.printBill()
    }

    /**
     * The screen's save action: saveBill, then the submit dialog (draft, post, post and print,
     * local).
     */
    open fun handleSave(clear: Boolean) {
        saveBill()
        submitter.restoreFromBundle(billData.getBundle2())
    }

    open fun exitActivity() {
        (context as? Activity)?.finish()
    }

    open fun showDialog() {
        (context as? BaseActivity)?.showLoading()
    }

    open fun dismissDialog() {
        (context as? BaseActivity)?.dismissLoading()
    }

    /**
     * The header page shows the field key (again whenever the rights arrive); a type adds the
     * listeners of its shown fields after super, and those it registered elsewhere stay.
     */
    open fun showMessage(message: String) {
    }

    /**
     * Several payment accounts share one amount: the whole amount is kept as the payment of the
     * bill.
     */
    open fun setTotalMoney(value: BigDecimal) {
        billData.setPaymoney(value)
    }

    open fun setEditable(flag: Boolean) {
        master.setEnabled(flag)
        detailList.forEach { (it as? BillListContract<*, *>)?.setEnabled(flag) }
    }

    /**
     * Removes item from list value (a saved line goes to the delete list); null only refreshes the
     * totals of the list.
     */
    open fun selectItem(item: GoodsItem?, value: Int): Boolean {
        if (item == null) {
            setItemValue(null, value)
            return false
        }
        if (item.ListID > 0) {
            billData.getDeleteList2().add(item)
        }
        val removed = getItems(value).remove(item)
        setItemValue(null, value)
        return removed
    }

    /** The print action of the header page. */
    open fun printBill() {
        checkAndPrint(false)
    }

    @Suppress("UNCHECKED_CAST")
    open fun openPage(type: Int): BillView3<*, BillView2<GoodsItem>> =
        (if (type == 0) master else detailList[type - 1]) as BillView3<*, BillView2<GoodsItem>>

    /**
     * The pages are bound: the bill gets its local cache, holding its lines, and the totals are
     * shown.
     */
    open fun setBillListener(info: OrderInfo) {
        if (draftStore == null) {
            context?.let { billData.setHolder(OrderCache(it, billData.getBundle2())) }
        }
        clearPromotionInfo()
        // The lines the bill came with (read back, copied, edited) go into its cache, which the
        // totals are computed from.
        if (getItems(0).isNotEmpty()) billData.printBill()
        setItemValue(null, 0)
        refreshViews()
    }

    /** Shows the bill's current values on every page. */
    open fun refreshViews() {
        master.refresh2()
        detailList.forEach { it.onRefresh() }
    }

    /**
     * A bill copied from another (no number yet) does not keep the points its source earned.
     */
    open fun clearPromotionInfo() {
        if (!billData.hasPositiveCount()) billData.getBundle2().remove("本单积分")
    }

    /**
     * Recomputes the totals of list index and shows them on its goods page; item is the line that
     * changed (null when the whole list did).
     */
    open fun setItemValue(item: AbstractBillItemRule?, index: Int) {
        if (item != null) draftStore?.saveGoods(item, index.toString())
        val page = detailList.getOrNull(index) ?: return
        onPage(page) {
            val totals = if (getItems(index).isEmpty()) emptyMap() else draftStore?.calculateTotals(index) ?: emptyMap()
            page.onDataLoaded(totals)
        }
    }

    /**
     * Registers the listeners of the bill; subclasses add theirs after super.
     */
    open fun dismissDialogs() {
        billData.clearAfter("dayOfBill")
    }

    /**
     * Pages of a posted bill stay read-only unless drafts may be changed.
     */
    open fun lockView() {
        setEditable(isEditDraftAllowed)
    }

    // ── MasterView ──────────────────────────────────────────────────────────────────────────

    open val bundle: Bundle
        get() = billData.bundle

    open fun setCount(count: Int) {
        selectedCount = count
    }

    open fun getCount(): Int = selectedCount

    /** MasterView: a line re-entered on a page; it is added again at list mode. */
    open fun addItem(ruleClone: GoodsItem, mode: Int) {
        addItem(mode, ruleClone, 0)
        setItemValue(ruleClone, mode)
    }

    open fun clearInputs() {
        detailList.forEach { it.refresh() }
    }

    private var summaryListener: ((Double, Boolean) -> Unit)? = null

    open fun setSummaryListener(listener: (total: Double, valid: Boolean) -> Unit) {
        summaryListener = listener
    }

    open fun setFieldValue(name: String, v: BillData) {
        billData.saveValue(null, name, v.readValue(Any::class.java, null, name))
    }

    /** True while a post is running. */
    open fun isSaving(): Boolean = !submitter.isIdle()

    /**
     * Looks the scanned code up (call 113 by barcode) and adds what it finds to list mode.
     */
    open fun searchQRCode(sn: String, mode: Int, done: Runnable?) {
        val params = listOf<Any>(billData.orderType, sn, billData.getLimitFor(mode), billData.payMode, BaseApplication.getUserID())
        disposables.add(dataLoader.querySqlDataWithParams(sqlId = 113, params = ParamsRequestBody(params))
            .map { it.toMapList() }
            .subscribe({ rows ->
                if (rows.isEmpty()) DialogUtils.showToast(context, "未找到条码$sn")
                else BatchCallback(mode, done).onItemsSelected(rows.map { GoodsItem(HashMap<String, Any>(it)) }.toMutableList(), mode)
            }, { DialogUtils.showErrorToast(context, it) }))
    }

    // ── Helpers of the subclasses ───────────────────────────────────────────────────────────

    /** New lines go to the end of the list (book setting "addToEnd"). */
    fun isInsertEnd(): Boolean =
        context?.let { PreferenceHelper.getBookValue(it, billData.orderType, "addToEnd", false) } ?: false

    /**
     * After a successful post: SUBMIT_PRINT prints, anything else leaves the bill.
     */
    open fun onInsertEndChanged(isInsertEnd: Boolean) {
        if (submitter.getSubmitMode() == BillSubmitter.SubmitMode.SUBMIT_PRINT) {
            billData.setSubmit(true)
            checkAndPrint(isInsertEnd, true)
        } else {
            exitBill()
        }
    }

    /**
     * Prints the bill on the default printer; without one BluetoothMain is opened (request 1024).
     * exit leaves the screen after a good print.
     */
    fun checkAndPrint(clear: Boolean, exit: Boolean = false) {
        val activity = getFragment2(0).activity ?: return
        val printBundle = billData.bundle
        val printer = PrinterProvider.getPrinter(activity, 6, printBundle.getString("modelKey", ""))
        if (printer == null) {
            BillUtils.pendingBundle = printBundle
            getFragment2(0).startActivityForResult(Intent(activity, BluetoothMain::class.java), 1024)
            return
        }
        isPrinting = true
        disposables.add(printer.build(printBundle).connect(activity)
            .subscribe(PrintResultHandler(this, printer, printBundle, true, exit || clear), {
                isPrinting = false
                DialogUtils.showToast(context, "打印失败${it.message}")
                if (exit) exitBill()
            }))
    }

    /**
     * The bill is done: the screen closes with RESULT_OK (159 for a branch requisition confirmation,
     * the result its list reloads on).
     */
    fun exitBill() {
        (context as? Activity)?.setResult(if (billData.orderType == 159) 159 else Activity.RESULT_OK)
        exitBillNow()
    }

    /** Leaves the screen at once. */
    fun exitBillNow() {
        exitActivity()
    }

    /** Loads the partner's receivable and prepaid balance (call 80) into the bill. */
    fun loadPartners() {
        if (billData.payMode <= 0) return
        disposables.add(dataLoader.querySqlDataWithParams(sqlId = 80,
            params = ParamsRequestBody(billData.payMode, billData.orderType, BaseApplication.getUserID()))
            .map { it.toMapList() }
            .subscribe({ rows ->
                rows.firstOrNull()?.let { row ->
                    billData.setAlreadypay(CommonUtils.toBigDecimal(row["此前应收"]).subtract(CommonUtils.toBigDecimal(row["此前应付"])))
                    billData.setAlreadyprepay(CommonUtils.toBigDecimal(row["此前预收"]))
                    master.refresh2()
                }
            }, { DialogUtils.showErrorToast(context, it) }))
    }

    /**
     * Loads the partner's payment accounts (call 137) as the bill's payments when none are
     * chosen; force reloads them.
     */
    fun loadAccounts(force: Boolean) {
        if (!force && billData.paymentList.isNotEmpty()) return
        disposables.add(dataLoader.querySqlDataWithParams(sqlId = 137,
            params = ParamsRequestBody(billData.orderType, billData.payMode, BaseApplication.getUserID()))
            .map { it.toMapList() }
            .subscribe({ rows ->
                billData.setAccountList(rows.map { HashMap(it) })
                master.refresh2()
            }, { DialogUtils.showErrorToast(context, it) }))
    }

    /**
     * Fills the member card's fields (call 300) into the bill and reprices its lines.
     */
    fun applyMemberCard(cardNo: String, data: OrderInfo) {
        disposables.add(dataLoader.querySqlDataWithParams(sqlId = 300,
            params = ParamsRequestBody(cardNo, billData.orderType, BaseApplication.getUserID()))
            .map { it.toMapList() }
            .subscribe({ rows ->
                rows.firstOrNull()?.let { row ->
                    row.forEach { (k, v) -> billData.getBundle2().putString(k, v) }
                    billData.setMemcardno(cardNo)
                    billData.setVipCard(HashMap(row))
                }
                if (data !== billData) billData.setDeliveryadd(data.category)
                getItems(0).forEach { onItemChanged(it, 0) }
                master.refresh2()
            }, { DialogUtils.showErrorToast(context, it) }))
    }

    /** Removes the given keys from the bill. */
    fun clearBillFields(vararg keys: String) {
        keys.forEach { billData.getBundle2().remove(it) }
        master.refresh2()
    }

    /** Removes the given keys from every line of list mode, e.g. the links to a source bill. */
    fun removeFields(mode: Int, vararg keys: String) {
        getItems(mode).forEach { item -> keys.forEach { item.remove(it) } }
        detailList.getOrNull(mode)?.onRefresh()
    }

    /** Reprices every line of list mode (mode -1: all lists). */
    fun updatePrice(mode: Int) {
        (if (mode < 0) listOf(0, 1) else listOf(mode)).forEach { m ->
            getItems(m).forEach { onItemChanged(it, m) }
        }
    }

    /**
     * The bill date changed: the number is fetched again and the lines are repriced.
     */
    fun updateOrderDate() {
        clearData()
        updatePrice(-1)
    }

    /** Runs the given tasks and shows their errors; mode is the list they belong to. */
    fun runTasks(tasks: Observable<*>, mode: Int) {
        disposables.add(tasks.subscribe({}, { DialogUtils.showErrorToast(context, it) }, {
            detailList.getOrNull(mode)?.onRefresh()
        }))
    }

    /**
     * The default tray of a line in its store (call 113); side 1 is the second store.
     */
    fun checkTray(item: GoodsItem, side: Int): Observable<Boolean> {
        val params = ParamsRequestBody(20, 0, item.getStockId(billData, side), item.typeCode, "", 1, 0, BaseApplication.getUserID())
        return dataLoader.querySqlDataWithParams(sqlId = 113, params = params).map(TopItemUpdater(item))
    }

    /**
     * Opens the line editor on the lines picked when the book asks to edit each scanned line.
     */
    fun handleSelectedItems(pos: Int, results: List<GoodsItem>) {
        val index = getItems(pos).indexOf(results.firstOrNull() ?: return)
        if (index < 0) return
        val bundle = billData.bundle
        bundle.putInt("fmPov", pos)
        bundle.putInt("nowposition", index)
        bundle.putBoolean("editAble", true)
        bundle.putParcelable("goodslist", ListParcelable(getItems(pos)))
        BillUtils.pendingBundle = bundle
        getFragment2(pos + 1).startActivityForResult(Intent(context, Goods_Edit_Detail::class.java), 0)
    }

    /**
     * Lines imported from a source bill: clear drops the lines already there, then the header
     * (submitBill) and the lines (applyPricing) are taken over.
     */
    open fun fillList(list: List<GoodsItem>, canModifyDept: Boolean, clear: Boolean) {
        if (clear) getItems(0).clear()
        submitBill(list, canModifyDept, false)
    }

    /**
     * Takes the header of an imported source bill over; the base takes only its lines.
     */
    open fun submitBill(listData: List<GoodsItem>, canModifyDept: Boolean, modified: Boolean) {
        applyPricing(listData, canModifyDept, modified)
    }

    /**
     * Adds imported lines (their prices already set) to list 0 and shows the new totals.
     */
    open fun applyPricing(list: List<GoodsItem>, isPurchase: Boolean, isReturn: Boolean) {
        list.forEach { addItem(0, it, 0) }
        detailList.getOrNull(0)?.onReset()
        setItemValue(null, 0)
    }

    /** Replaces the bill's fields with those of data (the header of an imported bill). */
    fun updateBillArgs(data: BillData) {
        billData.getBundle2().putAll(data.getBundle2())
        master.refresh2()
    }

    /**
     * After the stock check of a picked line: its default tray (call 113) for stores with tray
     * management.
     */
    open fun buildPostRequest(item: GoodsItem, pos: Int): Observable<Boolean> {
        return if (item.needTrayID(billData)) checkTray(item, pos) else Observable.just(true)
    }

// ── Inner classes ────────────────────────────────────────────────────────────

    /**
     * Prepares the picked items, loads their stock data and focuses the first
     * result in the detail list of the given position.
     */
    inner class BatchCallback(
        private val pos: Int,
        private val onDone: Runnable?
    ) : ItemsCallback {

        override fun onItemsSelected(list: MutableList<GoodsItem>?, type: Int) {
            val requests = list?.map { item ->
                item.pos = pos
                val effectivePkid = if (isInsertEnd()) -1 else 0
                val h = addItem(pos, item, effectivePkid)?.second ?: item
                h.pos = pos
                // When status is above zero the stock check is skipped, and ConditionalLoader
                // receives true.
                val stockRequest = if (h.status <= 0) checkStock(h, pos) else io.reactivex.Observable.just(true)
                stockRequest.flatMap(ConditionalLoader(h)).map(ItemReturner(h))
            }
            if (!BillUtils.isEmptyValue(requests)) {
                // The page lists the added lines at once, as applyPricing does; prices and stock follow.
                detailList.getOrNull(pos)?.onReset()
                io.reactivex.Observable.merge(requests!!)
                    .collectInto(ArrayList(), ListAccumulator)
                    .subscribe(SelectionHandler(list), ErrorHandler())
            }
            // onDone runs even when list is null or empty.
            onDone?.run()
        }

        // ── Inner class ConditionalLoader ────────────────────────────────────
        /** Loads the stock row only when the item has neither a unit price nor an order set. */
        inner class ConditionalLoader(private val item: GoodsItem) : io.reactivex.functions.Function<Boolean, io.reactivex.Observable<Any>> {
            override fun apply(requireStock: Boolean): io.reactivex.Observable<Any> {
                // If a unit price or an order is already set, the stock row is not queried and
                // requireStock is passed through unchanged.
                return if (item.unitPrice > 0 || item.order > 0) {
                    io.reactivex.Observable.just(requireStock as Any)
                } else {
                    buildGoodsPriceReq(item, pos).map(object : io.reactivex.functions.Function<SqlDataResponse, Any> {
                        override fun apply(response: SqlDataResponse): Any {
                            val row = response.toMapList().firstOrNull()
                            // With no row this emits false; a row that was applied emits Unit, so
                            // downstream values mix Boolean and Unit.
                            return if (row == null) false else {
                                fillResultItem(item, row, pos)
                                Unit
                            }
                        }
                    })
                }
            }
        }

        // ── Inner class ItemReturner ─────────────────────────────────────────
        inner class ItemReturner(private val item: GoodsItem) : io.reactivex.functions.Function<Any, GoodsItem> {
            override fun apply(t: Any): GoodsItem = item
        }

        // ── Inner class SelectionHandler ─────────────────────────────────────
        inner class SelectionHandler(private val selected: MutableList<GoodsItem>?) : io.reactivex.functions.Consumer<List<GoodsItem>> {
            override fun accept(results: List<GoodsItem>) {
                val first = results.first()
                // In reverse mode outside return mode, the last matching entry gets focus;
                // otherwise the first one does. Nothing is focused when there is no match.
                val index = if (!billData.isReturnType && isInsertEnd()) {
                    getItems(pos).lastIndexOf(first)
                } else {
                    getItems(pos).indexOf(first)
                }
                if (index >= 0) {
                    val detailView = detailList[pos]
                    detailView.setFocusIndex(index)
                }
                // selected cannot be null here, because this handler is only attached when
                // requests was non-empty, and requests is null whenever list is null.
                if (selected!!.size == 1) {
                    val ctx = master.context2
                    // The scanEdit preference is read for the current order type and defaults to
                    // false. It only applies when exactly one item was picked.
                    if (ctx != null && PreferenceHelper.getBookValue(ctx, billData.orderType, "scanEdit", false) == true) {
                        handleSelectedItems(
                            pos,
                            results
                        )
                    }
                }
                // The selection is reset on both the success and error paths, so a finished batch
                // always ends with nothing selected.
                selectItem(null, pos)
            }
        }

        // ── Inner class ErrorHandler ─────────────────────────────────────────
        inner class ErrorHandler : io.reactivex.functions.Consumer<Throwable> {
            override fun accept(e: Throwable) {
                DialogUtils.showErrorToast(master.context2, e)
                selectItem(null, pos)
            }
        }
    }

    // ── Inner class ListAccumulator ──────────────────────────────────────────
    object ListAccumulator : io.reactivex.functions.BiConsumer<MutableList<GoodsItem>, GoodsItem> {
        override fun accept(list: MutableList<GoodsItem>, item: GoodsItem) {
            list.add(item)
        }
    }

    // ── Inner class ItemPrepareFunction ─────────────────────────────────────
    inner class ItemPrepareFunction(private val pos: Int) : Function1<GoodsItem, io.reactivex.Observable<Boolean>> {
        override fun invoke(item: GoodsItem): io.reactivex.Observable<Boolean> {
            item.仓库ID = billData.getLimitFor(pos)
            // Outbound positions take the bill's out store (title) as the warehouse name; all other
            // positions take its own store (secondaryName).
            item.仓库名称 = if (billData.isOutStock(pos)) billData.title else billData.secondaryName
            item.locationName = ""
            item.locationId = 0

            // Only items with typeCode above 0, limit at least 0 and no billId are stock-checked
            // and posted. Every other item yields true straight away.
            return if (item.typeCode > 0 && item.limit >= 0 && item.billId <= 0) {
                if (item.isActive(billData.orderType)) {
                    item.serialNo = ""
                }
                checkStock(item, pos).flatMap(SaveAfterCheck(item))
            } else {
                io.reactivex.Observable.just(true)
            }
        }

        // ── Inner class SaveAfterCheck ───────────────────────────────────────
        inner class SaveAfterCheck(private val item: GoodsItem) : io.reactivex.functions.Function<Boolean, io.reactivex.Observable<Boolean>> {
            override fun apply(saveOk: Boolean): io.reactivex.Observable<Boolean> {
                return buildPostRequest(item, pos)
            }
        }
    }

    // ── Inner class QuantityUpdater ──────────────────────────────────────────
    class QuantityUpdater(private val item: GoodsItem) : io.reactivex.functions.Function<SqlDataResponse, Boolean> {
        override fun apply(response: SqlDataResponse): Boolean {
            val row = response.toMapList().firstOrNull()
            // availableQty is assigned before the row is checked, so with no row it gets whatever
            // CommonUtils.toBigDecimal returns for null. The return value tells whether a row existed.
            item.availableQty = CommonUtils.toBigDecimal(row?.get("可用数量")).toDouble()
            return row != null
        }
    }

    // ── Inner class TopItemUpdater ───────────────────────────────────────────
    class TopItemUpdater(private val item: GoodsItem) : io.reactivex.functions.Function<SqlDataResponse, Boolean> {
        override fun apply(response: SqlDataResponse): Boolean {
            // Location fields are copied only when isTop is 1. The result is still true for any
            // first row, top or not.
            return response.toMapList().firstOrNull()?.also { row ->
                if (CommonUtils.toInt(row["isTop"]) == 1) {
                    item.locationName = row["名称"] as String? ?: ""
                    item.locationId = CommonUtils.toInt(row["编号"])
                    item.notifyListener()
                }
            } != null
        }
    }

    // ── Inner class MapListExtractor ─────────────────────────────────────────
    object MapListExtractor : io.reactivex.functions.Function<SqlDataResponse, MutableList<Map<String, String>>> {
        override fun apply(response: SqlDataResponse): MutableList<Map<String, String>> {
            return response.toMapList().toMutableList()
        }
    }

    // ── Companion ────────────────────────────────────────────────────────────────
    companion object {
        @JvmField
        val PayTypeZeroFilter = object : Function1<Map<String, String>, Boolean> {
            override fun invoke(map: Map<String, String>): Boolean {
                return CommonUtils.toInt(map["PayType"]) == 0
            }
        }

        @JvmField
        val CardPayTypePredicate = object : Function1<Map<String, String>, Boolean> {
            override fun invoke(map: Map<String, String>) = CommonUtils.toInt(map["PayType"]) == 2
        }

        @JvmField
        val ListMerger = object : io.reactivex.functions.BiConsumer<MutableList<GoodsItem>, MutableList<GoodsItem>> {
            override fun accept(dest: MutableList<GoodsItem>, src: MutableList<GoodsItem>) {
                dest.addAll(src)
            }
        }

        @JvmField
        val ValidItemPredicate = object : Function1<GoodsItem, Boolean> {
            override fun invoke(item: GoodsItem): Boolean {
                // This is the reverse of the billId condition in ItemPrepareFunction: billId must
                // be above 0, referenceNo must be non-empty and limit must be at least 0.
                return CommonUtils.toInt(item.billId) > 0 && item.referenceNo.length > 0 && CommonUtils.toInt(item.limit) >= 0
            }
        }

        @JvmField
        val AcceptAllPredicate = object : Function1<AbstractBillItemRule, Boolean> {
            override fun invoke(entry: AbstractBillItemRule) = true
        }

        @JvmField
        val ItemQuantityMapper = object : Function1<GoodsItem, Int> {
            // This returns billId as an Int, not a quantity.
            override fun invoke(item: GoodsItem): Int = CommonUtils.toInt(item.billId)
        }

        @JvmField
        val PairAccumulator = object : io.reactivex.functions.BiConsumer<ArrayList<Pair<Int, GoodsItem>>, Pair<Int, GoodsItem>> {
            override fun accept(list: ArrayList<Pair<Int, GoodsItem>>, pair: Pair<Int, GoodsItem>) {
                list.add(pair)
            }
        }

        @JvmField
        val AcceptAllEntryPredicate = object : Function1<AbstractBillItemRule, Boolean> {
            override fun invoke(entry: AbstractBillItemRule) = true
        }

        @JvmField
        val CardAuthChecker = object : io.reactivex.functions.Function<SqlDataResponse, Boolean> {
            override fun apply(response: SqlDataResponse): Boolean {
                // An empty response throws NoSuchElementException here, before the result code is
                // read.
                val row = response.toMapList().first()
                if (CommonUtils.isTrue(row["结果编码"])) return true
                // A failed authorisation surfaces as an exception carrying the row's message, or
                // the fixed text when the row has none.
                throw IllegalArgumentException(row["结果信息"] as String? ?: "获取会员卡授权失败")
            }
        }

        @JvmField
        val PayTypeZeroPredicate = object : Function1<Map<String, String>, Boolean> {
            override fun invoke(map: Map<String, String>): Boolean {
                return CommonUtils.toInt(map["PayType"]) == 0
            }
        }

        @JvmField
        val EmptyListOnError = object : io.reactivex.functions.Function<Throwable, List<Map<String, String>>> {
            // Any error becomes an empty row list, so downstream sees no matches rather than a
            // failure.
            override fun apply(t: Throwable): List<Map<String, String>> {
                return emptyList()
            }
        }
    }

    // ── Inner class DefaultNumSupplier ───────────────────────────────────────
    /** Reads the saved default quantity, formatted to the quantity decimals; 0 when unset. */
    class DefaultNumSupplier(private val view: BillListContract<*, *>) : Function0<Double> {
        override fun invoke(): Double {
            val ctx = view.context2
            val saved = if (ctx != null) PreferenceHelper.getUserValue(ctx, "defaultnum", "") ?: "" else ""
            val parsed = CommonUtils.parse(saved).toDouble()
            // A zero value returns 0.0 directly. Any other value is formatted to
            // BillUtils.scale places before conversion.
            return if (parsed == 0.0) 0.0 else CommonUtils.formatMoneyScale(saved, BillUtils.scale).toDouble()
        }
    }

// ── Inner class ItemListMapper ───────────────────────────────────────────────
    /**
     * Maps a list of stock query result rows to GoodsItem entries.
     * Shows an item-selection dialog when multiple matches are found.
     */
    inner class ItemListMapper(private val item: GoodsItem) :
        io.reactivex.functions.Function<List<Map<String, String>>, io.reactivex.ObservableSource<List<GoodsItem>>> {

        override fun apply(rows: List<Map<String,String>>): io.reactivex.ObservableSource<List<GoodsItem>> {
            // Zero rows give a copy of the item with one key cleared, one row gives the item
            // merged with that row, and more rows open a picker dialog.
            return when (rows.size) {
                0 -> {
                    val newItem = GoodsItem(HashMap(item))
                    newItem["\u6279\u53f7"] = ""
                    io.reactivex.Observable.just(listOf(newItem))
                }
                1 -> {
                    val row = rows.first()
                    val newItem = GoodsItem(HashMap(item))
                    val rateKey = if (item.containsKey("\u6362\u7b97\u7387")) "\u6362\u7b97\u7387" else "\u5355\u4f4d\u6362\u7b97\u7387"
                    CommonUtils.toBigDecimal(item[rateKey])
                    // Row values overwrite the values copied from item for any shared keys.
                    newItem.putAll(row)
                    newItem["\u53ef\u7528\u6570\u91cf"] = CommonUtils.formatMoneyScale(CommonUtils.toBigDecimal(row["\u53ef\u7528\u6570\u91cf"]), BillUtils.scale)
                    newItem["\u5e93\u5b58\u6570\u91cf"] = CommonUtils.formatMoneyScale(CommonUtils.toBigDecimal(row["\u5b9e\u9645\u6570\u91cf"]), BillUtils.scale)
                    // These two keys are removed after the merge, so neither the item's value nor
                    // the row's value survives.
                    newItem.remove("\u4ed3\u5e93\u540d\u79f0")
                    newItem.remove("\u4ed3\u5e93ID")
                    io.reactivex.Observable.just(listOf(newItem))
                }
                else -> InputFragmentOpener(rows)
            }
        }

        // ── Inner class InputFragmentOpener ──────────────────────────────────
        internal inner class InputFragmentOpener(private val rows: List<Map<String, String>>) : io.reactivex.ObservableSource<List<GoodsItem>> {
            override fun subscribe(observer: io.reactivex.Observer<in List<GoodsItem>>) {
                val dialog = GoodsItemListDialog()
                // Several rows can be picked; the choice reaches observer through ItemSelectCallback.
                dialog.onInputFinish = ItemSelectCallback(observer)
                val args = Bundle()
                args.putInt("goodsid", item.typeCode)
                args.putParcelable("item", MapParcelable(item))
                args.putParcelable("select", ListParcelable(rows))
                args.putInt("stockid", item.getStockId(billData, 0))
                args.putInt("ordertypeid", billData.orderType)
                dialog.arguments = args
                // The dialog is attached to fragment 0's child fragment manager under the tag
                // "input".
                dialog.show(getFragment2(0).childFragmentManager, "input")
            }
        }
    }

// ── Inner class ReloadFunction ───────────────────────────────────────────────
    /**
     * Reloads the stock row of an item at position 0.
     */
    inner class ReloadFunction(private val item: GoodsItem) : io.reactivex.functions.Function<Boolean, io.reactivex.Observable<Unit>> {
        override fun apply(t: Boolean): io.reactivex.Observable<Unit> {
            // Position 0 is used whatever position the item came from.
            return buildGoodsPriceReq(item, 0).map(FirstRowLoader())
        }

        inner class FirstRowLoader : io.reactivex.functions.Function<SqlDataResponse, Unit> {
            /**
             * An empty response throws IndexOutOfBoundsException.
             */
            override  fun apply(response: SqlDataResponse) = fillResultItem(item, response.toMapList()[0], 0)
        }
    }

    // ── Inner class StockRowApplier ──────────────────────────────────────────
    /**
     * Applies the first row to the item; false when there is no row.
     */
    inner class StockRowApplier(private val item: GoodsItem, private val pos: Int) :
        io.reactivex.functions.Function<SqlDataResponse, Boolean> {

        override fun apply(resp: SqlDataResponse): Boolean {
            val row = resp.toMapList().firstOrNull() ?: return false
            fillResultItem(item, row, pos)
            // The row is applied before requireSuccess runs, so the item keeps the row's values
            // whatever that call returns.
            return resp.requireSuccess()
        }
    }

    // ── Inner class MapListSaver ─────────────────────────────────────────────
    /**
     * Applies the first row's "序列号" to the item and returns the list.
     */
    class MapListSaver(private val item: GoodsItem) :
        io.reactivex.functions.Function<SqlDataResponse, MutableList<Map<String, String>>> {

        override fun apply(response: SqlDataResponse): MutableList<Map<String, String>> {
            val list = response.toMapList().toMutableList()
            // first() throws on an empty response. serialNo falls back to "" when the row lacks the
            // key.
            item.serialNo = response.toMapList().first()["\u5e8f\u5217\u53f7"] ?: ""
            return list
        }
    }
}
