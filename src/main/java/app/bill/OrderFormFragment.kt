/*
 * Order form fragment that defines the header fields of the bill form. getShowItems returns six
 * BillShownItem entries, each pairing a key, a label and a binding name with a combined view, show
 * and click type.
 */
package app.bill

import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType

class OrderFormFragment : BaseBillFieldsFragment<BillMasterView3>(), BillGoodsListView2 {

    /**
     * Only the date and number items take the extra bracketed argument; the date, staff and stock
     * items also add a ClickType to their combined type.
     */
    override fun getShowItems(): List<BillShownItem> {
        //单据日期
        val orderdateShown = BillShownItem("orderdate", "单据日期", "orderdate",
            ViewType.Text + ShowType.DATA + ClickType.DATE, "", "[允许修改单据日期]")
        //编号
        val orderNo = BillShownItem("orderno", "单据编号", "orderno",
            ViewType.InputText + ShowType.NORMAL_TEXT, "", "[允许修改单据编号]")
        //经手人
        val staffid =
            BillShownItem("staffid", "经手人", "staff", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF)
        //仓库
        val outstockid =
            BillShownItem("outstockid", "仓库", "outstock", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STOCK)
        //摘要
        val notes = BillShownItem("notes", "摘要", "notes", ViewType.InputText + ShowType.NORMAL_TEXT)
        //附加说明
        val additional = BillShownItem("additional", "附加说明", "additional", ViewType.InputText + ShowType.NORMAL_TEXT)
        return arrayListOf(orderdateShown, orderNo, staffid, outstockid, notes, additional)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
