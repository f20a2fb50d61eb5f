/*
 * Supplies a fixed list of header fields for a bill form with receiving branch, stock-out
 * warehouse, receipt and delivery fields. It uses the same BillShownItem key, label, binding and
 * flag layout as the purchase field list.
 */
package app.bill

import unnamed.ValueLookup
import unnamed.Operand
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType

/**
 * Unlike the purchase field list, this one has no build-flag branch, no invoice field and no write
 * to delegateItem.
 */
class SalesBillFieldsFragment : BaseBillFieldsFragment<Operand>(), ValueLookup {
    /**
     * In list order, branchid takes the third slot, where the purchase list has partnerid. The
     * delivery contact and address fields sit between auditid and notes, and the address field
     * alone adds ClickType.ADDRESS.
     */
    override fun getShowItems(): List<BillShownItem>  = listOf(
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
        BillShownItem("branchid", "收货机构", "branch", ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.ORGANIZED)),
        BillShownItem("staffid", "经手人", "staff", ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.STAFF)),
        BillShownItem("outstockid", "出库仓库", "outstock", ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.STOCK)),
        BillShownItem("departid", "部门", "depart", ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.DEPART)),
        BillShownItem("alreadypay", "此前应收", "alreadypay", ViewType.Text.plus(ShowType.MONEY)),
        BillShownItem("alreadyprepay", "此前预收", "alreadyprepay", ViewType.Text.plus(ShowType.MONEY)),
        BillShownItem("arrivedate", "收款日期", "arrivedate", ViewType.Text.plus(ShowType.DATA).plus(ClickType.DATE)),
        BillShownItem("accountid", "收款账户", "account", ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.ACCOUNT)),
        BillShownItem("paymoney", "收款金额", "paymoney", ViewType.InputText.plus(ShowType.MONEY)),
        BillShownItem(
            "auditid",
            "审核人",
            "audit",
            ViewType.Text.plus(ShowType.NORMAL_TEXT),
            authKey = "[操作员可以选择审核人]"
        ),
        BillShownItem("deliveryman", "送货联系人", "deliveryman", ViewType.InputText.plus(ShowType.NORMAL_TEXT)),
        BillShownItem("deliveryadd", "送货地址", "deliveryadd", ViewType.InputText.plus(ShowType.NORMAL_TEXT).plus(ClickType.ADDRESS)),
        BillShownItem("notes", "摘要", "notes", ViewType.InputText.plus(ShowType.NORMAL_TEXT)),
        BillShownItem("additional", "附加说明", "additional", ViewType.InputText.plus(ShowType.NORMAL_TEXT)),
        BillShownItem("pricetracked", "价格跟踪", "pricetracked", ViewType.CheckedBox.toFlag()),
    )
}
