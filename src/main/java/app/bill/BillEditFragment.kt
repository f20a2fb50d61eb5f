/*
 * Edits a sales bill's header fields and lets the user print it. getShowItems rebuilds the row
 * list on each call. It adds point and stored-value payment rows according to customer attributes
 * and permission, and adds pro-build spinner rows at fixed positions. bindValue and bindSpinner
 * attach each row's view. The price-rate spinner needs fieldList, which its first bind fetches
 * asynchronously, and its listener checks permission before writing a rate through delegateItem.
 * handleClick records pendingItem before delegating, and onClick asks for confirmation before
 * printing a bill that carries a member card.
 */
package app.bill

import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import api.ParamsRequestBody
import api.bindToLife
import com.fensatra.light.R
import com.fensatra.goods.BuildConfig
import com.fensatra.t1fxzyb.activity.BaseApplication
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType
import utils.CommonUtils
import utils.DialogUtils

class BillEditFragment : BaseBillFieldsFragment<BillEditable>(), BillGoodsSource {

    /**
     * Holds the rows from the field query. It stays null until a fetch succeeds, and bindSpinner
     * keeps fetching while it is null.
     */
    private var fieldList: List<Map<String, String>>? = null
    private fun fetchFieldList() {
        // Runs stored query 179 for the current user and turns the rows into maps. On failure only
        // a toast is shown and fieldList stays null.
        val d = dataCapture.querySqlDataWithParams(sqlId = 179, params = ParamsRequestBody(BaseApplication.getUserID())).map { it.toMapList() }
            .subscribe(
                { data ->
                    fieldList = data
                    // fieldList is set before isValid() runs, so any later bind of the price-rate
                    // spinner takes the branch that builds the adapter.
                    isValid()
                },
                { e -> DialogUtils.showErrorToast(context, e) }
            )
        d.bindToLife(lifecycle)
    }


    override fun onClick(v: View?) {
        if (v?.id == R.id.print) {
            // A bill with a member card number asks for confirmation before printing; without one,
            // printing starts at once.
            if (billData.memberCardNo.isNotEmpty()) {
                DialogUtils.showConfirmDialogFlag(context, "确定打印单据?", { _, _ -> basePres.printBill() }, null, false)
            } else {
                basePres.printBill()
            }
        } else {
            super.onClick(v)
        }
    }

    override fun getShowItems(): List<BillShownItem> {
            // Rows come in this order: 14 fixed rows, the optional point rows, the optional
            // stored-value row, then 6 tail rows. A non-pro build with neither option yields 20
            // rows, and a pro build with both yields 25.
            val items = mutableListOf(
                BillShownItem(
                    "orderdate",
                    "单据日期",
                    "orderdate",
                    ViewType.Text.plus(ShowType.DATA).plus(ClickType.DATE),
                    authKey = "[允许修改单据日期]"
                ),
                BillShownItem(
                    "orderno", "单据编号",
                    "orderno",
                    ViewType.InputText.plus(ShowType.NORMAL_TEXT),
                    authKey = "[允许修改单据编号]"
                ),
                BillShownItem("partnerid", "往来单位", "partner", ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.PARTNER)),
                BillShownItem("staffid", "经手人", "staff", ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.STAFF)),
                BillShownItem("outstockid", "出库仓库", "outstock", ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.STOCK)),
                BillShownItem("settleid", "结算单位", "settle", ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.PARTNER)),
                BillShownItem("departid", "部门", "depart", ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.DEPART)),
                BillShownItem("pricerate", "默认价格", "pricerate", ViewType.Spinner.plus(ShowType.NORMAL_TEXT)),
                BillShownItem( "alreadypay", "此前应收","alreadypay", ViewType.Text.plus(ShowType.MONEY)),
                BillShownItem( "alreadyprepay","此前预收", "alreadyprepay", ViewType.Text.plus(ShowType.MONEY)),

                BillShownItem( "arrivedate","收款日期", "arrivedate", ViewType.Text.plus(ShowType.DATA).plus(ClickType.DATE)),
                BillShownItem( "accountid", "收款账户","account", ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.ACCOUNT)),
                BillShownItem( "paymoney","收款金额", "paymoney", ViewType.InputText.plus(ShowType.MONEY)),

                BillShownItem("vipCard", "会员卡", "memcardno", ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.VIP))
            )

            // The getter builds a new list on every access, so items depend on the current
            // attributes and permission.
            val customAttrs = billData.attributes
            //允许积分兑换现金
            val pointCash: Boolean =
                !BaseApplication.isOffMode() && CommonUtils.isTrue(customAttrs["积分类型"]) && !(permission["销售立账类型"] as Boolean) &&
                        ((permission["允许兑换积分"] as Boolean) && (permission["允许积分抵现"] as Boolean))

            // Point redemption shows only when online, the customer has a point type, the account
            // type is not sales-ledger, and both point permission are granted.
            if (pointCash) {
                // These rows are appended after the member card row, so both point rows sit
                // between the fixed rows and the tail rows.
                items.addAll(
                    arrayOf(
                        BillShownItem("pointmoney", "积分抵现", "pointmoney", ViewType.InputText.plus(ShowType.MONEY)),
                        BillShownItem("pointvalue", "积分兑换", "pointvalue", ViewType.InputText.plus(ShowType.INT))
                    )
                )
            }

            //允许充值卡支付
            if (!BaseApplication.isOffMode() && CommonUtils.isTrue(customAttrs["储值类型"]) && !(permission["销售立账类型"] as Boolean)) {
                // This row needs the stored-value attribute but not the point permissions, and it
                // follows the point rows when both apply.
                items.add(BillShownItem("cardpayvalue", "储值支付", "cardpayvalue", ViewType.InputText.plus(ShowType.MONEY)))
            }

            items.addAll(
                arrayOf(
                    BillShownItem(
                        "auditid",
                        "审核人",
                        "audit",
                        ViewType.Text.plus(ShowType.NORMAL_TEXT),
                        authKey = "[操作员可以选择审核人]"
                    ),
                    BillShownItem(
                        "deliveryman",
                        "送货联系人",
                        "deliveryman",
                        ViewType.InputText.plus(ShowType.NORMAL_TEXT)
                    ),
                    BillShownItem("deliveryadd", "送货地址", "deliveryadd", ViewType.InputText.plus(ShowType.NORMAL_TEXT).plus(ClickType.ADDRESS)),
                    BillShownItem("notes", "摘要", "notes", ViewType.InputText.plus(ShowType.NORMAL_TEXT)),
                    BillShownItem("additional", "附加说明", "additional", ViewType.InputText.plus(ShowType.NORMAL_TEXT)),
                    BillShownItem("pricetracked", "价格跟踪", "pricetracked", ViewType.CheckedBox.toFlag())
                )
            )

            if (BuildConfig.isPro) {
                // Index 2 puts the invoice row right after the bill number and index 3 puts the
                // business type after it, which moves the partner row from index 2 to index 4.
                items.add(2, BillShownItem("invoicePos", "发票类型", "invoiceName", ViewType.Spinner.toFlag()))
                items.add(3, BillShownItem("bussTypePos", "业务类型", "bussTypeName", ViewType.Spinner.toFlag()))
            } else {
                // Without these rows, fixed values are written to delegateItem on every access of
                // getShowItems.
                delegateItem.writeValue(null, "bussType", 3)
                delegateItem.writeValue(null, "invoice", 1)
            }

            return items
        }

    override fun handleClick(view: View, showItem: BillShownItem) {
        // Refreshes first and records the clicked row as pendingItem before the base class handles
        // the click.
        refresh()
        pendingItem = showItem
        when (showItem.key) {
            else -> super.handleClick(view, showItem)
        }
    }


    override fun bindValue(value: TextView, showItem: BillShownItem) {
        // Every value is right-aligned and vertically centred, including rows that fall through to
        // the base class.
        value.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        when (showItem.key) {
            "pointmoney" -> {
                // The point amount is shown through the money formatter, and the same setter is
                // registered for this key with setTextBinder.
                delegateItem.bindTextView(showItem.key, value, MoneyTextSetter)
                delegateItem.setTextBinder(showItem.key!!, MoneyTextSetter)
            }
            "pointvalue" -> {
                // The point count is shown as plain text in the same two steps.
                delegateItem.bindTextView(showItem.key, value, PlainTextSetter)
                delegateItem.setTextBinder(showItem.key!!, PlainTextSetter)
            }
            else -> super.bindValue(value, showItem)
        }
    }

    override fun bindSpinner(spinner: Spinner, showItem: BillShownItem) {
        when (showItem.key) {
            "pricerate" -> {
                // The first bind only starts the fetch and leaves the spinner without an adapter.
                // The adapter is built on a later bind that finds fieldList set.
                if (fieldList == null) {
                    fetchFieldList()
                } else {
                    val adapter = ArrayAdapter<String>(
                        context!!,
                        R.layout.spinneritem,
                        R.id.textView
                    )
                    // Position 0 is the system-setting entry, so adapter positions run one ahead
                    // of fieldList indexes.
                    adapter.add("按系统设置")
                    // Adds the captions of every field except the last one. With 4 fields, the
                    // spinner shows the default entry plus 3 captions.
                    adapter.addAll(fieldList!!.subList(0, fieldList!!.lastIndex).map { it["FieldCaption"] })
                    spinner.adapter = adapter
                    // Selects the stored rate without animation before the listener is attached.
                    spinner.setSelection(delegateItem.priceRate, false)
                    spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            // Finds the field by its shown caption and takes its FieldIniCaption.
                            // The default entry or an unmatched caption gives null.
                            val key = fieldList!!.firstOrNull { it["FieldCaption"] == adapter.getItem(position) }?.get("FieldIniCaption")

                            // The rate is the position of that caption in the customer_price
                            // array. A null or unknown caption gives -1, which is raised to 0.
                            val rate = resources.getStringArray(R.array.customer_price).indexOf(key)
                                .coerceAtLeast(0)

                            // Rate 0 is always allowed. Rates 1 to 5 check the preset-price
                            // permission keyed by the spinner position. Rate 7 needs both its own
                            // price permission and the cost-view permission. Rates 6 and 8 to 15
                            // need the permission named after the caption. Anything above 15 is
                            // refused.
                            val perm = if (rate == 0) true
                                else if (1 <= rate && rate <= 5){
                                        permission["商品预设售价$position"] as Boolean
                                    }
                                else if (rate == 7) { //成本价
                                    (permission["商品${adapter.getItem(position)}"] as Boolean) && (permission["查看成本权限"] as Boolean)
                                }
                                else if (rate in 6..15){
                                    permission["商品${adapter.getItem(position)}"] as Boolean
                                }
                                else {
                                    false
                                }

                            // A refused rate shows a toast, moves the spinner back to the default
                            // entry and stores 0, so this handler writes only rates that passed
                            // the check.
                            val finalRate = if (perm) rate
                            else {
                                DialogUtils.showToast(
                                    context,
                                    "你没有权限选择此价格"
                                )
                                spinner.setSelection(0, true)
                                0
                            }
                            // Stores the rate, not the spinner position, under the row key.
                            delegateItem.writeValue(null, showItem.key, finalRate)
                        }

                        override fun onNothingSelected(parent: AdapterView<*>) {
                        }
                    }
                }
            }
            else -> super.bindSpinner(spinner, showItem)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
