/*
 * Declares, in display order, the header fields of a bill form: date, number, branch, staff,
 * department, prior prepayment, auditor, notes and additional notes.
 */
package app.bill

import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType

class BillInfoFragment : BillMasterFragment<GoodsItem, BillPageView2<GoodsItem>>(),
    BillDataSource<BillItemRule, GoodsItem> {

    /**
     * Each entry gives two keys, which differ for the id fields such as branchid and branch. It
     * also gives a label, a view type built by chaining plus over ViewType, ShowType and sometimes
     * ClickType, and optionally an authKey.
     */
    override fun getShowItems(): List<BillShownItem> {
        // The prepayment label is 此前预收 when orderType is 154 and 此前预付 otherwise. Only the date,
        // number and auditor entries carry an authKey.
        return listOf(
            BillShownItem(
                "orderdate",
                "单据日期",
                "orderdate",
                ViewType.Text.plus(ShowType.DATA).plus(ClickType.DATE),
                authKey = "[允许修改单据日期]",
            ),
            BillShownItem(
                "orderno",
                "单据编号",
                "orderno",
                ViewType.InputText.plus(ShowType.NORMAL_TEXT),
                authKey = "[允许修改单据编号]",
            ),
            BillShownItem(
                "branchid",
                "往来机构",
                "branch",
                ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.ORGANIZED),
            ),
            BillShownItem(
                "staffid",
                "经手人",
                "staff",
                ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.STAFF),
            ),
            BillShownItem(
                "departid",
                "部门",
                "depart",
                ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.DEPART),
            ),
            BillShownItem(
                "alreadyprepay",
                if (billData.orderType == 154) "此前预收" else "此前预付",
                "alreadyprepay",
                ViewType.Text.plus(ShowType.MONEY),
            ),
            BillShownItem(
                "auditid",
                "审核人",
                "audit",
                ViewType.Text.plus(ShowType.NORMAL_TEXT),
                authKey = "[操作员可以选择审核人]",
            ),
            BillShownItem(
                "notes",
                "摘要",
                "notes",
                ViewType.InputText.plus(ShowType.NORMAL_TEXT),
            ),
            BillShownItem(
                "additional",
                "附加说明",
                "additional",
                ViewType.InputText.plus(ShowType.NORMAL_TEXT),
            )
        )
    }
}
