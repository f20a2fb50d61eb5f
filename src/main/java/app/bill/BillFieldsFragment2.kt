/*
 * Builds the ordered list of header fields for a financial bill form. Each entry pairs a data key
 * with a label, a display key and a combined view, show and click type flag, and some also carry a
 * permission expression or a show formula. The only choice made at run time is the build flag: it
 * either inserts an invoice-type spinner or writes a fixed invoice value.
 */
package app.bill

import com.fensatra.goods.BuildConfig
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType

/***
 *<desc>
 *     财务单据的抬头页面
 *</desc>
 */
class BillFieldsFragment2 : BaseBillFieldsFragment<BillTotalListener>(), BillContract{
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A new list is built on each call. Rows opened by a click combine ViewType.Text with a
     * ClickType, while InputText rows are edited in place and carry no ClickType.
     */
    override fun getShowItems(): List<BillShownItem> {

       return  mutableListOf(
               BillShownItem("orderdate", "单据日期", showKey = "orderdate", typeFlag = ViewType.Text.plus(ShowType.DATA).plus(ClickType.DATE),authKey = "[\u5141\u8bb8\u4fee\u6539\u5355\u636e\u65e5\u671f]")
                , BillShownItem("orderno", "单据编号", showKey = "orderno", typeFlag = ViewType.InputText.plus(ShowType.NORMAL_TEXT),authKey = "[\u5141\u8bb8\u4fee\u6539\u5355\u636e\u7f16\u53f7]")
                , BillShownItem("partnerid", "往来单位", showKey = "partner", typeFlag = ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.PARTNER))
                , BillShownItem("staffid", "经手人", showKey = "staff", typeFlag = ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.STAFF))
                , BillShownItem("outstockid", "出库仓库", showKey = "outstock", typeFlag = ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.STOCK))
                , BillShownItem("settleid", "结算单位", showKey = "settle", typeFlag = ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.PARTNER))
                , BillShownItem("departid", "部门", showKey = "depart", typeFlag = ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.DEPART))
                , BillShownItem("alreadypay", "此前应付", showKey = "alreadypay", typeFlag = ViewType.Text.plus(ShowType.MONEY))
                , BillShownItem("alreadyprepay", "此前预付", showKey = "alreadyprepay", typeFlag = ViewType.Text.plus(ShowType.MONEY))
                , BillShownItem("accountid", "收款账户", showKey = "account", typeFlag = ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.ACCOUNT))
                , BillShownItem("paymoney", "收款金额", showKey = "paymoney", typeFlag = ViewType.InputText.plus(ShowType.MONEY))
                , BillShownItem("auditid", "审核人", showKey = "audit", typeFlag = ViewType.Text.plus(ShowType.NORMAL_TEXT),authKey = "[操作员可以选择审核人]")
                , BillShownItem("notes", "摘要", showKey = "notes", typeFlag = ViewType.InputText.plus(ShowType.NORMAL_TEXT))
                , BillShownItem("additional","附加说明", showKey = "additional", typeFlag = ViewType.InputText.plus(ShowType.NORMAL_TEXT))
                , BillShownItem("costsettleid", "费用结算单位", showKey = "costsettle", typeFlag = ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.PARTNER))
                , BillShownItem("costaccount", "成本费用收款账户", showKey = "costaccount", typeFlag = ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.ACCOUNT),showFormula = "[costaccount]")
                , BillShownItem("costpaymoney", "成本费用收款金额", showKey = "costpaymoney", typeFlag = ViewType.InputText.plus(ShowType.MONEY),authKey = "[\u67e5\u770b\u6210\u672c\u6743\u9650]&&[\u67e5\u770b\u91d1\u989d\u6743\u9650]")

       ).apply {
           // In a pro build the invoice spinner goes in at index 2, right after the date and
           // number rows, so it is the third field shown. Otherwise no spinner appears, and every
           // call to this method writes the value 1 under the invoice key through delegateItem.
           if (BuildConfig.isPro) {
               add(2,BillShownItem("invoicePos", "发票类型", showKey = "invoiceName", typeFlag = ViewType.Spinner.toFlag()))
           } else delegateItem.writeValue(null, "invoice", 1)

       }}
}
