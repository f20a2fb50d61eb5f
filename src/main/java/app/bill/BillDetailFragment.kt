/*
 * Declares the header fields of the Clause bill page as a fixed list of BillShownItem entries,
 * overriding getShowItems from BaseBillFieldsFragment. Through ClauseMap, BillMasterPresenter
 * registers itself as this page's presenter. The BillView2 factory puts this page at manager slot
 * 0 for order type 153.
 */
package app.bill

import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType
import unnamed.Clause
import unnamed.ClauseMap

/**
 * Field form for Clause bills. The basePres is attached through the ClauseMap side.
 */
class BillDetailFragment : BaseBillFieldsFragment<Clause>(), ClauseMap {

    /**
     * Each entry gives a key, a label, the bill field it binds, and view flags joined with +. Keys
     * ending in id bind the field without that suffix: branchid binds branch with Text +
     * NORMAL_TEXT + ORGANIZED. Picker entries add a ClickType. Only orderdate, orderno and auditid
     * carry an authKey. pricetracked has the single CheckedBox flag, so it is converted with
     * toFlag instead of being joined.
     */
    override fun getShowItems(): List<BillShownItem>
         = listOf(BillShownItem("orderdate",
                "单据日期", "orderdate", ViewType.Text + ShowType.DATA + ClickType.DATE, authKey = "[允许修改单据日期]"),
                BillShownItem("orderno", "单据编号",
                        "orderno", ViewType.InputText + ShowType.NORMAL_TEXT, authKey = "[允许修改单据编号]"),
                BillShownItem("branchid",
                        "发货机构", "branch", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.ORGANIZED),
                BillShownItem("staffid", "经手人",
                        "staff", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF),
                BillShownItem("outstockid",
                        "出库仓库", "outstock", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STOCK),
                BillShownItem("departid",
                        "部门", "depart", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.DEPART),
                BillShownItem("alreadypay",
                        "此前应付", "alreadypay", ViewType.Text + ShowType.MONEY),
                BillShownItem("alreadyprepay", "此前预付",
                        "alreadyprepay", ViewType.Text + ShowType.MONEY),
                BillShownItem("arrivedate",
                        "收款日期", "arrivedate", ViewType.Text + ShowType.DATA + ClickType.DATE),
                BillShownItem("accountid",
                        "收款账户", "account", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.ACCOUNT),
                BillShownItem("paymoney", "收款金额",
                        "paymoney", ViewType.InputText + ShowType.MONEY),
                BillShownItem("auditid",
                        "审核人", "audit", ViewType.Text + ShowType.NORMAL_TEXT, authKey = "[操作员可以选择审核人]"),
                BillShownItem("notes", "摘要", "notes", ViewType.InputText + ShowType.NORMAL_TEXT),
                BillShownItem("additional", "附加说明",
                        "additional", ViewType.InputText + ShowType.NORMAL_TEXT),
                BillShownItem("pricetracked", "价格跟踪", "pricetracked", (ViewType.CheckedBox).toFlag()))
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
