/*
 * Supplies the ordered header fields of a bill form with a partner, a stock-in warehouse and
 * payment fields. Each BillShownItem pairs a field key, a label, a binding name and view, display
 * and click flags combined with plus. Optional authKey strings carry permission expressions in
 * bracket syntax, and the cost amount joins two with &&. showFormula adds a display expression for
 * the cost account. The build flag decides whether an invoice spinner joins the list or the
 * invoice value is fixed instead.
 */
package app.bill

import com.fensatra.goods.BuildConfig
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType

class PurchaseBillFieldsFragment : BaseBillFieldsFragment<ValueListener>(),
    BillItemSource2 {

    /**
     * Builds a new list on every call, so in non-pro builds the invoice write below also repeats
     * on every call.
     */
    override fun getShowItems(): List<BillShownItem> {
            // A mutable list is needed because the pro branch inserts by index after construction.
            val items = mutableListOf(
                BillShownItem(
                    "orderdate",
                    "单据日期",
                    "orderdate",
                    ViewType.Text.plus(ShowType.DATA).plus(ClickType.DATE),
                    authKey = "[允许修改单据日期]"
                ),
                BillShownItem(
                    "orderno",
                    "单据编号",
                    "orderno",
                    ViewType.InputText.plus(ShowType.NORMAL_TEXT),
                    authKey = "[允许修改单据编号]"
                ),
                BillShownItem("partnerid", "往来单位", "partner", ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.PARTNER)),
                BillShownItem("staffid", "经手人", "staff", ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.STAFF)),
                BillShownItem("storeid", "入库仓库", "stock", ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.STOCK)),
                BillShownItem("settleid", "结算单位", "settle", ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.PARTNER)),

                BillShownItem("departid", "部门", "depart", ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.DEPART)),
                BillShownItem("alreadypay", "此前应付", "alreadypay", ViewType.Text.plus(ShowType.MONEY)),
                BillShownItem("alreadyprepay", "此前预付", "alreadyprepay", ViewType.Text.plus(ShowType.MONEY)),
                BillShownItem("arrivedate", "付款日期", "arrivedate", ViewType.Text.plus(ShowType.DATA).plus(ClickType.DATE)),
                BillShownItem("accountid", "付款账户", "account", ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.ACCOUNT)),
                BillShownItem("paymoney", "付款金额", "paymoney", ViewType.InputText.plus(ShowType.MONEY)),

                BillShownItem(
                    "auditid",
                    "审核人",
                    "audit",
                    ViewType.Text.plus(ShowType.NORMAL_TEXT),
                    authKey = "[操作员可以选择审核人]"
                ),
                BillShownItem("notes", "摘要", "notes", ViewType.InputText.plus(ShowType.NORMAL_TEXT)),
                BillShownItem("additional", "附加说明", "additional", ViewType.InputText.plus(ShowType.NORMAL_TEXT)),
                BillShownItem("pricetracked", "价格跟踪", "pricetracked", ViewType.CheckedBox.toFlag()),

                BillShownItem("costsettleid", "费用结算单位", "costsettle", ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.PARTNER)),
                BillShownItem(
                    "costaccount", "成本费用付款账户", "costaccount", ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.ACCOUNT), showFormula = "[costaccount]"),
                BillShownItem(
                    "costpaymoney", "成本费用付款金额", "costpaymoney",
                    ViewType.InputText.plus(ShowType.MONEY),
                    authKey = "[查看成本权限]&&[查看金额权限]"
                ),
                )
            // Index 2 places the invoice spinner right after orderno and before partnerid,
            // shifting every later field down by one.
            if (BuildConfig.isPro) {
                items.add(2,
                    BillShownItem("invoicePos", "发票类型", "invoiceName", ViewType.Spinner.toFlag())
                )
            } else {
                // Non-pro builds have no invoice field and fix invoice at 1 instead; delegateItem!!
                // throws if delegateItem is null.
                delegateItem.writeValue(null, "invoice", 1)
            }
            // The caller gets the mutable list typed as a read-only List.
            return items
        }
}
