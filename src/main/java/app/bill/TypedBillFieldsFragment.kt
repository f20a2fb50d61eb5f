/*
 * Picks the header fields for a typed bill form from billData.orderType, for order types 100, 101,
 * 102, 103 and 105. Each branch builds a new list of BillShownItem rows on each call. A row pairs
 * a field key, label and data key with view, display and click kinds, joined with +. Every list
 * starts with orderdate and orderno and ends with auditid, notes and additional, and those three
 * keyed rows carry an authKey permission string. The middle rows vary by type, chiefly in whether
 * partner, settlement, balance and payment fields appear.
 */
package app.bill

import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType

@Suppress("CanBeParameter", "MemberVisibilityCanBePrivate")
open class TypedBillFieldsFragment : BillMasterFragment<GoodsItem, BillPageView2<GoodsItem>>(), BillDataSource<BillItemRule, GoodsItem> {
    /**
     * The branch is chosen when the fields are requested, so the result follows whatever orderType
     * billData holds at that moment. Changing the order type therefore changes the rows on the
     * next request.
     */
    override fun getShowItems(): List<BillShownItem>
         = when (billData.orderType) {
            // Type 100 shows partner, staff, settlement unit and department pickers plus two
            // read-only money rows. Both partnerid and settleid use ClickType.PARTNER, so both
            // pick from the same kind of list but store under different keys (partner and settle).
            100 -> listOf(
                BillShownItem("orderdate", "单据日期", "orderdate", ViewType.Text + ShowType.DATA + ClickType.DATE, authKey = "[允许修改单据日期]"),
                BillShownItem("orderno", "单据编号", "orderno", ViewType.InputText + ShowType.NORMAL_TEXT, authKey = "[允许修改单据编号]"),
                BillShownItem("partnerid", "往来单位", "partner", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.PARTNER),
                BillShownItem("staffid", "经手人", "staff", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF),
                BillShownItem("settleid", "结算单位", "settle", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.PARTNER),
                BillShownItem("departid", "部门", "depart", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.DEPART),
                BillShownItem("alreadypay", "应付", "alreadypay", ViewType.Text + ShowType.MONEY),
                BillShownItem("alreadyprepay", "此前预付", "alreadyprepay", ViewType.Text + ShowType.MONEY),
                BillShownItem("auditid", "审核人", "audit", ViewType.Text + ShowType.NORMAL_TEXT, authKey = "[操作员可以选择审核人]"),
                BillShownItem("notes", "摘要", "notes", ViewType.InputText + ShowType.NORMAL_TEXT),
                BillShownItem("additional", "附加说明", "additional", ViewType.InputText + ShowType.NORMAL_TEXT)
            )

            // Type 101 has the same keys, kinds and order as type 100. Only the labels of the
            // alreadypay and alreadyprepay rows differ. A change to one of these two lists usually
            // needs the same change in the other to keep them aligned.
            101 -> listOf(
                BillShownItem("orderdate", "单据日期", "orderdate", ViewType.Text + ShowType.DATA + ClickType.DATE, authKey = "[允许修改单据日期]"),
                BillShownItem("orderno", "单据编号", "orderno", ViewType.InputText + ShowType.NORMAL_TEXT, authKey = "[允许修改单据编号]"),
                BillShownItem("partnerid", "往来单位", "partner", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.PARTNER),
                BillShownItem("staffid", "经手人", "staff", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF),
                BillShownItem("settleid", "结算单位", "settle", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.PARTNER),
                BillShownItem("departid", "部门", "depart", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.DEPART),
                BillShownItem("alreadypay", "应收", "alreadypay", ViewType.Text + ShowType.MONEY),
                BillShownItem("alreadyprepay", "此前预收", "alreadyprepay", ViewType.Text + ShowType.MONEY),
                BillShownItem("auditid", "审核人", "audit", ViewType.Text + ShowType.NORMAL_TEXT, authKey = "[操作员可以选择审核人]"),
                BillShownItem("notes", "摘要", "notes", ViewType.InputText + ShowType.NORMAL_TEXT),
                BillShownItem("additional", "附加说明", "additional", ViewType.InputText + ShowType.NORMAL_TEXT),
            )

            // Type 102 drops partner, settlement and the balance rows, leaving staff, department
            // and an account picker. There is no paymoney row.
            102 -> listOf(
                BillShownItem("orderdate", "单据日期", "orderdate", ViewType.Text + ShowType.DATA + ClickType.DATE, authKey = "[允许修改单据日期]"),
                BillShownItem("orderno", "单据编号", "orderno", ViewType.InputText + ShowType.NORMAL_TEXT, authKey = "[允许修改单据编号]"),
                BillShownItem("staffid", "经手人", "staff", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF),
                BillShownItem("departid", "部门", "depart", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.DEPART),
                BillShownItem("accountid", "付款账户", "account", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.ACCOUNT),
                BillShownItem("auditid", "审核人", "audit", ViewType.Text + ShowType.NORMAL_TEXT, authKey = "[操作员可以选择审核人]"),
                BillShownItem("notes", "摘要", "notes", ViewType.InputText + ShowType.NORMAL_TEXT),
                BillShownItem("additional", "附加说明", "additional", ViewType.InputText + ShowType.NORMAL_TEXT),
            )

            // Type 103 keeps the partner and settlement rows of type 100. In place of the two
            // balance rows it has accountid, picked from a list, and paymoney, a typed money
            // field. That gives eleven rows, the same count as type 100.
            103 -> listOf(
                BillShownItem("orderdate", "单据日期", "orderdate", ViewType.Text + ShowType.DATA + ClickType.DATE, authKey = "[允许修改单据日期]"),
                BillShownItem("orderno", "单据编号", "orderno", ViewType.InputText + ShowType.NORMAL_TEXT, authKey = "[允许修改单据编号]"),
                BillShownItem("partnerid", "往来单位", "partner", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.PARTNER),
                BillShownItem("staffid", "经手人", "staff", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF),
                BillShownItem("settleid", "结算单位", "settle", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.PARTNER),
                BillShownItem("departid", "部门", "depart", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.DEPART),
                BillShownItem("accountid", "付款账户", "account", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.ACCOUNT),
                BillShownItem("paymoney", "付款金额", "paymoney", ViewType.InputText + ShowType.MONEY),
                BillShownItem("auditid", "审核人", "audit", ViewType.Text + ShowType.NORMAL_TEXT, authKey = "[操作员可以选择审核人]"),
                BillShownItem("notes", "摘要", "notes", ViewType.InputText + ShowType.NORMAL_TEXT),
                BillShownItem("additional", "附加说明", "additional", ViewType.InputText + ShowType.NORMAL_TEXT)
            )

            // Type 105 is type 102 with one extra row, paymoney, as typed money input right after
            // accountid. That gives nine rows against eight for type 102.
            105 -> listOf(
                BillShownItem("orderdate", "单据日期", "orderdate", ViewType.Text + ShowType.DATA + ClickType.DATE, authKey = "[允许修改单据日期]"),
                BillShownItem("orderno", "单据编号", "orderno", ViewType.InputText + ShowType.NORMAL_TEXT, authKey = "[允许修改单据编号]"),
                BillShownItem("staffid", "经手人", "staff", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF),
                BillShownItem("departid", "部门", "depart", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.DEPART),
                BillShownItem("accountid", "付款账户", "account", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.ACCOUNT),
                BillShownItem("paymoney", "付款金额", "paymoney", ViewType.InputText + ShowType.MONEY),
                BillShownItem("auditid", "审核人", "audit", ViewType.Text + ShowType.NORMAL_TEXT, authKey = "[操作员可以选择审核人]"),
                BillShownItem("notes", "摘要", "notes", ViewType.InputText + ShowType.NORMAL_TEXT),
                BillShownItem("additional", "附加说明", "additional", ViewType.InputText + ShowType.NORMAL_TEXT)
            )

            else -> TODO()
        }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
