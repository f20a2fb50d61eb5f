/*
 * Builds the list of header fields for the bill form, choosing the set by billData.orderType.
 * Order type 5 gets an inbound set with storeid and payment fields. Every other type gets an
 * outbound set with outstockid, receipt fields, and delivery contact and address rows. Outside Pro
 * builds, building the list also writes a fixed bussType into delegateItem.
 */
package app.bill

import com.fensatra.goods.BuildConfig
import entry.BillShownItem
import entry.ClickType.ACCOUNT
import entry.ClickType.ADDRESS
import entry.ClickType.DATE
import entry.ClickType.DEPART
import entry.ClickType.PARTNER
import entry.ClickType.STAFF
import entry.ClickType.STOCK
import entry.ShowType.DATA
import entry.ShowType.MONEY
import entry.ShowType.NORMAL_TEXT
import entry.ViewType.InputText
import entry.ViewType.Spinner
import entry.ViewType.Text

/**
 * The base fragment supplies billData, delegateItem and the rendering of each BillShownItem.
 */
class BillFieldsFragment3 : BaseBillFieldsFragment<BaseBillView>(), BillOrderView {
    /**
     * A new list is built on each call. In non-Pro builds each call also rewrites bussType, so
     * calling it again resets that value to 3.
     */
    override fun getShowItems(): List<BillShownItem> {
            // Both branches share most keys and flag combinations; only the labels and a few keys
            // differ.
            val items =
                when (billData.orderType) {
                    // The type-5 list is immutable and gets no business-type row in either build.
                    // That row is added only in the else branch.
                    5 -> listOf(
                        BillShownItem(
                            "orderdate", "单据日期", "orderdate", Text + DATA + DATE,
                            authKey = "[允许修改单据日期]"
                        ),
                        BillShownItem(
                            "orderno", "单据编号", "orderno", InputText + NORMAL_TEXT,
                            authKey = "[允许修改单据编号]"
                        ),
                        BillShownItem("partnerid", "往来单位", "partner", Text + NORMAL_TEXT + PARTNER),
                        BillShownItem("staffid", "经手人", "staff", Text + NORMAL_TEXT + STAFF),
                        BillShownItem("storeid", "入库仓库", "stock", Text + NORMAL_TEXT + STOCK),
                        BillShownItem("settleid", "结算单位", "settle", Text + NORMAL_TEXT + PARTNER),
                        BillShownItem("departid", "部门", "depart", Text + NORMAL_TEXT + DEPART),
                        BillShownItem("alreadypay", "此前应付", "alreadypay", Text + MONEY),
                        BillShownItem("alreadyprepay", "此前预付", "alreadyprepay", Text + MONEY),
                        BillShownItem("arrivedate", "到货日期", "arrivedate", Text + DATA + DATE),
                        BillShownItem("accountid", "付款账户", "account", Text + NORMAL_TEXT + ACCOUNT),
                        BillShownItem("paymoney", "付款金额", "paymoney", InputText + MONEY),
                        BillShownItem(
                            "auditid", "审核人", "audit", Text + NORMAL_TEXT,
                            authKey = "[操作员可以选择审核人]"
                        ),
                        BillShownItem("notes", "摘要", "notes", InputText + NORMAL_TEXT),
                        BillShownItem("additional", "附加说明", "additional", InputText + NORMAL_TEXT)
                    )

                    else ->
                        mutableListOf(
                            BillShownItem(
                                "orderdate", "单据日期", "orderdate", Text + DATA + DATE,
                                authKey = "[允许修改单据日期]"
                            ),
                            BillShownItem(
                                "orderno", "单据编号", "orderno", InputText + NORMAL_TEXT,
                                authKey = "[允许修改单据编号]"
                            ),
                            BillShownItem("partnerid", "往来单位", "partner", Text + NORMAL_TEXT + PARTNER),
                            BillShownItem("staffid", "经手人", "staff", Text + NORMAL_TEXT + STAFF),
                            BillShownItem("outstockid", "出库仓库", "outstock", Text + NORMAL_TEXT + STOCK),
                            BillShownItem("settleid", "结算单位", "settle", Text + NORMAL_TEXT + PARTNER),
                            BillShownItem("departid", "部门", "depart", Text + NORMAL_TEXT + DEPART),
                            BillShownItem("alreadypay", "此前应收", "alreadypay", Text + MONEY),
                            BillShownItem("alreadyprepay", "此前预收", "alreadyprepay", Text + MONEY),
                            BillShownItem("arrivedate", "交货日期", "arrivedate", Text + DATA + DATE),
                            BillShownItem("accountid", "收款账户", "account", Text + NORMAL_TEXT + ACCOUNT),
                            BillShownItem("paymoney", "收款金额", "paymoney", InputText + MONEY),
                            BillShownItem(
                                "auditid", "审核人", "audit", Text + NORMAL_TEXT,
                                authKey = "[操作员可以选择审核人]"
                            ),
                            BillShownItem(
                                "deliveryman",
                                "送货联系人",
                                "deliveryman",
                                InputText + NORMAL_TEXT
                            ),
                            BillShownItem(
                                "deliveryadd",
                                "送货地址",
                                "deliveryadd",
                                InputText + NORMAL_TEXT + ADDRESS
                            ),
                            BillShownItem("notes", "摘要", "notes", InputText + NORMAL_TEXT),
                            BillShownItem("additional", "附加说明", "additional", InputText + NORMAL_TEXT)
                        ).also {
                            // Pro builds let the user pick the business type, others fix it to 3
                            if (BuildConfig.isPro) {
                                // Index 2 places the business-type spinner after orderdate and
                                // orderno and before partnerid. For example, partnerid moves from
                                // position 2 to 3. The add only works because this branch builds a
                                // mutableListOf.
                                it.add(2, BillShownItem("bussTypePos", "业务类型", "bussTypeName", Spinner.toFlag()))
                            } else {
                                (delegateItem as BaseBillInfo).writeValue(null, "bussType", 3)
                            }
                        }
                }
            // Each item carries its key, label, value name and a flag combined with +. Items with
            // an authKey depend on the named permission.
            return items
        }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
