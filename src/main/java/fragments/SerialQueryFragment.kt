/*
 * Builds a serial-number search form and, on search, opens SerialStatusFragment with the current
 * filters and date range. getShowItems lists one free-text serial row and four rows that are
 * filled by picking from a list. A click on anything other than the search button, including a
 * null view, goes to the superclass.
 */
package fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType

/**
 * Search fragment that hands the entered filters and date range to SerialStatusFragment.
 */
class SerialQueryFragment : BillReportSearchFragment(){

	override fun getShowItems(): List<BillShownItem> {
		// The returned list is read-only, since no row here is dropped conditionally.
		return listOf(
				BillShownItem("serial",
				"序列号",
				"serial",
				ViewType.InputText + ShowType.NORMAL_TEXT),
BillShownItem(
						"goodsid",
						"商品名称",
						"goodsname",
						ViewType.Text + ShowType.NORMAL_TEXT + ClickType.GOODS),
				BillShownItem(
						"staffid",
						"经手人",
						"staff",
						ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF),
				BillShownItem(
						"partnerid",
						"往来单位",
						"partner",
						ViewType.Text + ShowType.NORMAL_TEXT + ClickType.PARTNER),
				BillShownItem(
						"stockid",
						"仓库",
						"stock",
						ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STOCK),
		)

	}


	override fun onClick(v: View?) {
		if(v!=null){
			when(v.id){
				R.id.search -> {
					// A copy of the incoming arguments, extended with the start and end dates
					// exactly as the text appears on screen, with no parsing or checking.
					val argu = Bundle(arguments!!)
					val start = requireView().findViewById<TextView>(com.fensatra.light.R.id.starttime)
					argu.putString("startdate", start.text.toString())
					val end = requireView().findViewById<TextView>(com.fensatra.light.R.id.endtime)
					argu.putString("enddate", end.text.toString())
					// The received name becomes the order type name, defaulting to an empty
					// string.
					argu.putString("ordertypename", argu.getString("name",""))
					argu.putString("title","序列号状态列表")
					val fragment = SerialStatusFragment()
					fragment.arguments = argu
					val home = activity as BaseFragmentActivity
					home.showFragment(fragment)
				}

				else -> {
					super.onClick(v)
				}
			}

		}else{
			super.onClick(v)
		}

	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

}
