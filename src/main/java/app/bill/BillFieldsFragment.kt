/*
 * Declares the header fields of a bill form as a fixed list of BillShownItem entries. Each entry
 * pairs a key, a label, a data name and a set of view, show and click flags, and some entries also
 * carry an authKey permission string. getShowItems overrides the base fragment, so whatever in
 * BaseBillFieldsFragment calls it receives this list.
 */
package app.bill

import unnamed.OperandMap
import unnamed.OperandItem
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType

class BillFieldsFragment : BaseBillFieldsFragment<OperandItem>(), OperandMap
{
	 // Entries are returned in this order. Flags are combined with +, for example Text + DATA +
	 // DATE for a date the user picks. The last entry uses CheckedBox.toFlag() alone because it
	 // has no show or click part. Only the entries with an authKey are tied to a permission
	 // string.
	 override fun getShowItems(): List<BillShownItem> {
		 return listOf(
			 BillShownItem("orderdate", "单据日期", "orderdate", ViewType.Text + ShowType.DATA + ClickType.DATE,authKey = "[允许修改单据日期]"),
			 BillShownItem("orderno", "单据编号", "orderno", ViewType.InputText + ShowType.NORMAL_TEXT,  authKey = "[允许修改单据编号]"),
			 BillShownItem("branchid", "收货机构", "branch", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.ORGANIZED),
			 BillShownItem("staffid", "经手人", "staff", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF),
			 BillShownItem("storeid", "入库仓库", "stock", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STOCK),
			 BillShownItem("departid", "部门", "depart", ViewType.Text + ShowType.NORMAL_TEXT  + ClickType.DEPART),
			 BillShownItem("alreadypay", "此前应收", "alreadypay", ViewType.Text + ShowType.MONEY),
			 BillShownItem("alreadyprepay", "此前预收", "alreadyprepay", ViewType.Text + ShowType.MONEY),
			 BillShownItem("arrivedate", "付款日期", "arrivedate", ViewType.Text + ShowType.DATA  + ClickType.DATE),
			 BillShownItem("accountid", "付款账户", "account", ViewType.Text + ShowType.NORMAL_TEXT  + ClickType.ACCOUNT),
			 BillShownItem("paymoney", "付款金额", "paymoney", ViewType.InputText + ShowType.MONEY),
			 BillShownItem("auditid", "审核人", "audit", ViewType.Text + ShowType.NORMAL_TEXT, authKey = "[操作员可以选择审核人]"),
			 BillShownItem("notes", "摘要", "notes", ViewType.InputText + ShowType.NORMAL_TEXT),
			 BillShownItem("additional", "附加说明", "additional", ViewType.InputText + ShowType.NORMAL_TEXT),
			 BillShownItem("pricetracked", "价格跟踪", "pricetracked", ViewType.CheckedBox.toFlag())
		 )
	}

	// Only forwards to the base class and adds no cleanup of its own.
	override fun onDestroyView() {
		super.onDestroyView()
	}
}
