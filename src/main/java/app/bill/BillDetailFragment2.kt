/*
 * Lists the header fields a bill detail screen shows, one BillShownItem each, giving its field id,
 * label, key and summed view, display and click type flags.
 */
package app.bill

import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType
import unnamed.Column
import unnamed.ColumnMap

class BillDetailFragment2 : BaseBillFieldsFragment<Column>(), ColumnMap {

    /**
     * Each item sums one ViewType with one ShowType and sometimes one ClickType. Three items also
     * pass an empty string and a bracketed string; the rest leave those arguments to the
     * constructor's defaults.
     */
    override fun getShowItems(): List<BillShownItem>
         = listOf(
            BillShownItem("orderdate", "单据日期", "orderdate", ViewType.Text + ShowType.DATA + ClickType.DATE, "", "[允许修改单据日期]"),
            BillShownItem("orderno", "单据编号", "orderno", ViewType.InputText + ShowType.NORMAL_TEXT, "", "[允许修改单据编号]"),
            BillShownItem("branchid", "要货机构", "branch", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.ORGANIZED),
            BillShownItem("departid", "部门", "depart", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.DEPART),
            BillShownItem("auditid", "审核人", "audit", ViewType.Text + ShowType.NORMAL_TEXT, "", "[操作员可以选择审核人]"),
            BillShownItem("deliveryman", "联系人", "deliveryman", ViewType.InputText + ShowType.NORMAL_TEXT),
            BillShownItem("deliveryadd", "联系电话", "deliveryadd", ViewType.InputText + ShowType.NORMAL_TEXT),
            BillShownItem("phone", "移动电话", "phone", ViewType.InputText + ShowType.NORMAL_TEXT),
            BillShownItem("notes", "摘要", "notes", ViewType.InputText + ShowType.NORMAL_TEXT),
            BillShownItem("additional", "附加说明", "additional", ViewType.InputText + ShowType.NORMAL_TEXT),
            BillShownItem("message", "处理说明", "message", ViewType.InputText + ShowType.NORMAL_TEXT))

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
