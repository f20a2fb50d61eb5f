/*
 * Drives a bill entry form by keeping the bill's totals, generated notes and payment amount in
 * step with its item lists. Item changes flow through setItemValue, which recomputes per-list
 * totals from draftStore, pushes them to the matching detail view and then rebuilds the notes.
 * showMessage installs hooks and intercepts on billData fields, so later edits to paymoney,
 * accountList or notes are checked or rewritten before or after they land. handleActivityResult
 * turns picked accounts into GoodsItem rows and feeds them back through setItemValue. All of these
 * methods read and write the shared billData and permissions.
 */
package app.bill

import utils.CommonUtils
import android.os.Bundle
import utils.BillUtils
import utils.DialogUtils
import utils.ListParcelable
import java.math.BigDecimal

/**
 * Extends BaseBillPresenter with form rules keyed on billData.orderType; detailList indexes line
 * up with the item lists read by getItems2 and draftStore.calculateTotals.
 */
abstract class BillFormPresenter<S, G : S, P : BillPageView2<G>, MASTER : BillDataSource<S, G>, DETAIL : BillItemsView<S, G>>(billData: BillData, master: MASTER, vararg detailList: DETAIL) : BaseBillPresenter<G, P, MASTER, DETAIL>(billData, master, *detailList) {
    override fun setItemValue(rule: AbstractBillItemRule?, index: Int) {
        super.setItemValue(rule, index)
        // An empty list yields an empty totals map without asking draftStore, and a null
        // draftStore also falls back to an empty map.
        detailList[index].onDataLoaded(if (getItems2(index).isEmpty()) emptyMap<String, BigDecimal>() else draftStore?.calculateTotals(index) ?: emptyMap<String, BigDecimal>())
        refreshSubmitMessage()
    }

    fun refreshSubmitMessage() {
        // Totals come only from list 0, so the amount in the notes ignores every other detail
        // list.
        val result = if (getItems2(0).isEmpty()) emptyMap<String, BigDecimal>() else draftStore?.calculateTotals(0) ?: emptyMap<String, BigDecimal>()
        // The first sub-item whose ListID parses to zero or more supplies the name shown in the
        // notes.
        val item = billData.subItems.firstOrNull { CommonUtils.toInt(it["ListID"]) >= 0 }
        if (item == null || !CommonUtils.isTrue(permissions["录入单据时单据自动生成摘要"])) {
            // Without such an item, or with the permission off, the notes become a fixed prefix
            // when the permission is on and an empty string when it is off.
            billData.setNotes(if (CommonUtils.isTrue(permissions["录入单据时单据自动生成摘要"])) "App提交单据" else "")
        } else when (billData.orderType) {
            100 -> {
                // Each template shows the real total only for a new bill; otherwise the amount is
                // masked as "***". Order types outside these five cases leave the notes unchanged.
                billData.setNotes("App提交单据:付款单:【${item["名称"]}】付给:[${billData.customerName}]${if (isNewBill) CommonUtils.formatMoneyDefault(result["totalmoney"]) else "***"}元:${billData.code}")// 自动生成描述
            }

            101 -> {
                billData.setNotes("App提交单据:收款单:【${item["名称"]}】收到:[${billData.customerName}]${if (isNewBill) CommonUtils.formatMoneyDefault(result["totalmoney"]) else "***"}元:${billData.code}")// 自动生成描述
            }

            102 -> {
                billData.setNotes("App提交单据:现金费用单:费用:【${if (isNewBill) CommonUtils.formatMoneyDefault(result["totalmoney"]) else "***"}】元:${billData.code}")// 自动生成描述
            }

            103 -> {
                billData.setNotes("App提交单据:一般费用单:【${item["名称"]}】等付给:[${billData.customerName}]${if (isNewBill) CommonUtils.formatMoneyDefault(result["totalmoney"]) else "***"}元:${billData.code}")// 自动生成描述
            }

            105 -> {
                billData.setNotes("App提交单据:转款单:从【${billData.name}】转款到:【${item["名称"]}】${if (isNewBill) CommonUtils.formatMoneyDefault(result["totalmoney"]) else "***"}元:${billData.code}")// 自动生成描述
            }
        }
    }

    override fun saveBill() {
        // Selects the payments whose PayType is 0; the adjustment below runs only when exactly one
        // exists.
        val qka = billData.paymentList.filter { CommonUtils.toInt(it["PayType"]) == 0 }
        if (isEditDraftAllowed && billData.hasFlag(64) && qka.size == 1) {// 只有一个挂账主表单
            // reduce needs detailList to be non-empty. Each list's incTaxmoney is clamped at zero,
            // e.g. lists of 300 and 100 give 300 - 100 = 200, and then costPrice 20, amount 0 and
            // totalAmount 30 leave 150.
            val qks = detailList.mapIndexed { index, _ ->
                val result: Map<String, BigDecimal>? = if (getItems2(index).isEmpty()) emptyMap() else draftStore?.calculateTotals(index)
                result?.let { it1 -> it1["incTaxmoney"] }?.takeIf { it > BigDecimal.ZERO } ?: BigDecimal.ZERO
            }.reduce { acc, decimal -> acc - decimal } - billData.costPrice - billData.amount - billData.totalAmount

            // A negative result is stored as zero, and a positive one is rounded via
            // formatMoneyDefault before the last matching payment row and paymoney are both set.
            val qkn = if (qks > BigDecimal.ZERO) CommonUtils.formatMoneyDefault(qks).toBigDecimal() else BigDecimal.ZERO
            (qka.last() as MutableMap<String, String>)["支付金额"] = CommonUtils.formatMoneyDefault(qkn)
            billData.setPaymoney(qkn)
        }
    }

    override fun dismissDialogs() {
        super.dismissDialogs()
        // After a partner is chosen, a positive id reloads the accounts.
        billData.addAfter("partnerid") { _: Int?, id: Int ->
            if (id > 0) {
                loadAccounts(true)
            }
        }
    }

    override fun refreshViews() {
        super.refreshViews()
        billData.setNotes(billData.getString("staffPhone"))
    }

    override fun onDefaultListLoaded(defaultList: List<Map<String, String>>) {
        super.onDefaultListLoaded(defaultList)
        // Reads fixed positions 2 and 6, so defaultList must hold at least seven entries.
        val partnerDefault = defaultList[2]
        val partnerId = CommonUtils.toInt(partnerDefault["基本信息ID"])
        // The default partner is applied only when it differs from payMode and the order type is
        // not 102.
        if (partnerId > 0 && partnerId != billData.payMode && billData.orderType != 102) {
            billData.setPartnerid(partnerId)
            billData.setPartner(partnerDefault["名称"] ?: "")
            billData.getBundle2().putString("往来单位地址", partnerDefault["add"])
        }

        val accountDefault = defaultList[6]
        val accountId = CommonUtils.toInt(accountDefault["基本信息ID"])
        if (accountId > 0 && accountId !in listOf(56, 57)) {
            // The default account is filled in only while no payment rows exist and only for order
            // types 103, 102 and 105.
            if (billData.paymentList.isEmpty() && billData.orderType in listOf(103, 102, 105)) {
                billData.setAccountList(listOf(mapOf("账户ID" to "$accountId", "账户名称" to (accountDefault["名称"] ?: ""))))
                billData.setAccount(accountDefault["名称"] ?: "")
                billData.setAccountid(accountId)
                billData.setStatus(8)
            }
        }
    }

    override fun setBillListener(data: OrderInfo) {
        super.setBillListener(data)
        if (getItems2(0).isNotEmpty()) {
            // Prints cached draft data and the bill when items exist, then setItemValue recomputes
            // the totals and notes for list 0.
            println(draftStore?.loadCachedValue())
            billData.printBill()
        }
        setItemValue(null, 0)
    }

    override fun showMessage(key: String) {
        super.showMessage(key)
        when (key) {
            "paymoney" -> {
                // Any paymoney change rebuilds the generated notes.
                billData.addAfter<Any?>("paymoney") { _, _ ->
                    refreshSubmitMessage()
                }
                billData.setIntercept<Any?>("paymoney") { _, any ->
                    val n = CommonUtils.parse(any)
                    // Too many decimal places rounds the value, and exceeding the numeric limit
                    // zeroes it; each case shows a toast.
                    var aft = if (n.scale() > BillUtils.scale) {
                        DialogUtils.showToast(master.context2, "超过金额位数限制")
                        CommonUtils.formatMoneyDefault(n).toBigDecimal()
                    } else if (CommonUtils.checkNumberLimitDefault(n, master.context2, true)) {
                        DialogUtils.showToast(master.context2, "超过金额上限")
                        BigDecimal.ZERO
                    } else {
                        n
                    }
                    val totals = if (getItems2(0).isEmpty()) null else draftStore?.calculateTotals(0)
                    val totals1 = totals ?: emptyMap()
                    // For order type 105 the raw input, not the adjusted value, is compared with
                    // list 0's total, and on a mismatch the total replaces it.
                    if (billData.orderType == 105 && n.toDouble() != CommonUtils.parse(totals1["totalmoney"]).toDouble()) {
                        DialogUtils.showToast(master.context2, "付款金额不等于合计金额")
                        aft = totals1["totalmoney"] ?: BigDecimal.ZERO
                    }
                    aft
                }
            }

            "accountList" -> {
                billData.addAfter<Any?>("accountList") { _, _ ->
                    refreshSubmitMessage()
                }
            }

            "notes" -> {
                billData.setIntercept("notes") { _, n: String ->
                    if (!isNewBill) n.replace("(.|\\r|\\n)".toRegex(), "*") else n
                }
            }
        }
    }

    override fun handleActivityResult(index: Int, requestCode: Int, listId: Int, extraData: Bundle): Boolean {
        // Request 75 always returns true here, even when no accounts came back, and never reaches
        // the generic handling below.
        if (requestCode == 75) {
            val container: ListParcelable<MutableMap<String, Any>>? = extraData.getParcelable("accounts")
            if (!BillUtils.isEmptyValue(container)) {
                if (listId < 0) {
                    super.handleActivityResult(index, requestCode, listId, extraData)
                } else {
                    master.context2?.let { context ->
                        val list = container!!.list.map {
                            it["数量"] = "1"
                            it["折扣"] = "100"
                            it["商品ID"] = (it["账户ID"] as String? ?: "0")
                            it["商品编码"] = (it["账户编码"] as String? ?: "")
                            it["成本价"] = it["金额"] as String? ?: ""
                            it["成本金额"] = it["金额"] as String? ?: ""
                            it.remove("金额")
                            it["名称"] = it["账户名称"] as String? ?: ""
                            GoodsItem(it).apply {
                                hostOrNull = draftStore
                                this.listId = listId
                                bindBillFields(context, 10000.0, billData, permissions)
                                hostOrNull?.saveGoods(this, listId.toString())
                            }
                        }
                        // The new rows go to the front of subItems before the totals and notes for
                        // list 0 are recomputed.
                        billData.subItems.addAll(0, list)
                        setItemValue(null, 0)
                    }
                }
            }
            return true
        }

        super.handleActivityResult(index, requestCode, listId, extraData)
        when (requestCode) {
            1 -> {
                // The sign depends on order type, e.g. prior receivable 500 and payable 200 give
                // 300 for type 101 and -300 for the others; prior prepayment is stored unsigned.
                val number = if (billData.orderType == 101) BigDecimal.ONE else BigDecimal(-1)
                billData.setAlreadypay((CommonUtils.parse(extraData.getString("此前应收")) * number) - (CommonUtils.parse(extraData.getString("此前应付")) * number))
                billData.setAlreadyprepay(CommonUtils.parse(extraData.getString("此前预收")))
            }
        }
        return true
    }
}
