/*
 * Supplies the bill form's header fields as an ordered list of BillShownItem entries. Each entry
 * is built from key strings, a Chinese label and a flag made by adding ViewType, ShowType and
 * ClickType values; fields that need only a view type use toFlag() instead of a sum. Three entries
 * carry an authKey naming the permission tied to that field: the date, the number and the auditor.
 * The list is handed out through the getShowItems override of BaseBillFieldsFragment.
 */
package app.bill

import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType

class BillFormFragment2 : BaseBillFieldsFragment<BillPreferential>(), BillAddView {
    /**
     * Only delegates to the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
    

    /**
     * A new mutable list is built on every call, so a caller may change it without affecting later
     * calls.
     */
    override fun getShowItems(): MutableList<BillShownItem> {
        return mutableListOf(
            BillShownItem(
                "orderdate", "单据日期", "orderdate", ViewType.Text + ShowType.DATA + ClickType.DATE,
                authKey = "[允许修改单据日期]"
            ),
            BillShownItem("orderno", "单据编号", "orderno", ViewType.InputText + ShowType.NORMAL_TEXT,
                authKey = "[允许修改单据编号]"
            ),
            BillShownItem("invoicePos", "发票类型", "invoiceName", ViewType.Spinner.toFlag()),
            BillShownItem("bussTypePos", "业务类型", "bussTypeName", ViewType.Spinner.toFlag()),
            BillShownItem("partnerid", "往来单位", "partner", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.PARTNER),
            BillShownItem("staffid", "经手人", "staff", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF),
            BillShownItem("storeid", "入库仓库", "stock", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STOCK),
            BillShownItem("outstockid", "出库仓库", "outstock", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STOCK),
            BillShownItem("settleid", "结算单位", "settle", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.PARTNER),
            BillShownItem("departid", "部门", "depart", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.DEPART),
            BillShownItem("alreadypay", "此前应收", "alreadypay", ViewType.Text + ShowType.MONEY),
            BillShownItem("alreadyprepay", "此前预收", "alreadyprepay", ViewType.Text + ShowType.MONEY),
            BillShownItem(
                "accountid",
                "收款账户",
                "account",
                ViewType.Text + ShowType.NORMAL_TEXT + ClickType.ACCOUNT
            ),
            BillShownItem("paymoney", "收款金额", "paymoney", ViewType.InputText + ShowType.MONEY),
            BillShownItem(
                "auditid",
                "审核人",
                "audit",
                ViewType.Text + ShowType.NORMAL_TEXT,
                authKey = "[操作员可以选择审核人]"
            ),
            BillShownItem(
                "notes",
                "摘要",
                "notes",
                ViewType.InputText + ShowType.NORMAL_TEXT
            ),
            BillShownItem(
                "additional",
                "附加说明",
                "additional",
                ViewType.InputText + ShowType.NORMAL_TEXT
            ),
            BillShownItem("pricetracked", "价格跟踪", "pricetracked", ViewType.CheckedBox.toFlag()),
        )
    }


}
