/*
 * Sets up a sales-report search form and sends its search button to a goods sales ranking list.
 * getShowItems defines the filter rows, and bindSpinner fills the two spinner rows and restores
 * their saved choice. handleClick opens a multi-choice branch picker for the branch row and leaves
 * every other row to the superclass. On search, a permission map is loaded first. Only when its
 * ranking entry is true are the current arguments plus the visible start and end dates passed to
 * GoodsSalesRankingFragment; otherwise a toast is shown.
 */
package fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseApplication
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import com.fensatra.t1fxzyb.activity.BranchGroupChoice
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType
import utils.ConfigLoader
import utils.DialogUtils

class SalesReportFragment : BillReportSearchFragment(){

	override fun bindSpinner(spinner: Spinner, showItem: BillShownItem) {
		when (showItem.key) {
			"dateType" -> {
				val adapter = ArrayAdapter(
						context!!,
						R.layout.spinneritem,
						R.id.textView,
						arrayListOf<String>("制单日期", "审核日期")
				)
				spinner.adapter = adapter
				// Restores the stored index for this key; with nothing stored it falls back to 0,
				// the first option.
				spinner.setSelection(delegateItem.readValue(Int::class.java, null, showItem.key) ?: 0)
			}
			"targetType" -> {
				val adapter = ArrayAdapter(
						context!!,
						R.layout.spinneritem,
						R.id.textView,
						this.resources.getStringArray(R.array.goods_sale_status)
				)
				spinner.adapter = adapter
				spinner.setSelection(delegateItem.readValue(Int::class.java, null, showItem.key) ?: 0)
			}
			else -> {
				// Any other spinner key fails with an error that names the row's title.
				throw NotImplementedError(showItem.title)
			}
		}
	}

	override fun getShowItems(): List<BillShownItem> {
		val arrayList: MutableList<BillShownItem> = mutableListOf(
				BillShownItem(
						"staffid",
						"经手人",
						"staff",
						ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF
				),
				BillShownItem(
						"branchid",
						"机构",
						"branch",
						ViewType.Text + ShowType.NORMAL_TEXT + ClickType.ORGANIZED
				),
				BillShownItem(
						"partnerid",
						"往来单位",
						"partner",
						ViewType.Text + ShowType.NORMAL_TEXT + ClickType.PARTNER
				),
				BillShownItem(
						"stockid",
						"仓库",
						"stock",
						ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STOCK
				),
				BillShownItem(
						"filterBills",
						"单据类型",
						"filterBillsNames",
						ViewType.Text + ShowType.NORMAL_TEXT + ClickType.CUSTOM
				),

				BillShownItem(
						"departid",
						"部门",
						"depart",
						ViewType.Text + ShowType.NORMAL_TEXT + ClickType.DEPART
				),
				BillShownItem(
						"targetType",
						"统计类型",
						"",
						ViewType.Spinner.toFlag()
				),
				BillShownItem("dateType", "日期类型", "", ViewType.Spinner.toFlag())
		)
		// Removing by position relies on branchid being the second entry, so any reordering of the
		// list above must keep it at index 1.
		if(!BaseApplication.isBranchSupport()){
            // Drop the branch filter when branches are not supported
            arrayList.removeAt(1)
        }
		return arrayList
	}

	override fun handleClick(view: View, showItem: BillShownItem) {
		// Recorded before branching, so both the branch picker and the superclass path run with
		// the clicked item stored.
		pendingItem = showItem
		when (showItem.key) {
			"branchid" -> {
				val intent = Intent(context, BranchGroupChoice::class.java)
				intent.putExtra("callno", 142)
				intent.putExtra("multiChoice", true)
				intent.putExtra("title", "机构选择列表")
				// Started with request code 0 and with multiple choice enabled.
				startActivityForResult(intent, 0)
			}
			else -> {
				super.handleClick(view, showItem)
			}
		}
	}

	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.search -> {
				// The search only goes ahead inside this callback, after the permission config for
				// this key has been loaded.
				ConfigLoader(context,"ordergoods").load(object : ConfigLoader.PermissionCallback {

					override fun onLoaded(c: ConfigLoader.ConfigMap?) {
						// The ranking list opens only for users granted that permission
						val authorized =(c as HashMap<String,Boolean>)["商品销售排行榜"]!!
						if(authorized == true){
							// Copies this fragment's arguments, so the list gets them plus the
							// dates without changing the original Bundle; arguments must be
							// non-null here.
							val argu = Bundle(arguments!!)
							val start = requireView().findViewById<TextView>(com.fensatra.light.R.id.starttime)
							argu.putString("startdate", start.text.toString())
							val end = requireView().findViewById<TextView>(com.fensatra.light.R.id.endtime)
							argu.putString("enddate", end.text.toString())
							// Passes on the incoming name as the order type name, or an empty
							// string when it is absent.
							argu.putString("ordertypename", argu.getString("name",""))
							argu.putString("title","商品销售排行榜列表")
							val fragment = GoodsSalesRankingFragment()
							fragment.arguments = argu
							val home = activity as BaseFragmentActivity
							home.showFragment(fragment)
						}else{
							DialogUtils.showToast(context,"您尚未被授权执行该功能！")
						}

					}
				})

			}

			else -> {
				super.onClick(v)
			}
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
