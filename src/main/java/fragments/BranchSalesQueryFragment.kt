/*
 * Search form for branch sales distribution. getShowItems declares the fields: branch and goods
 * pickers, a query-type spinner and three text inputs. bindSpinner fills the spinner, and
 * handleClick opens a multi-choice branch picker for the branch field. Pressing search requires a
 * non-empty branchid. It then passes a copy of this fragment's arguments, plus start date, end
 * date and title, to a StatisticListFragment shown by the host BaseFragmentActivity. Every other
 * click or field goes to the base class.
 */
package fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import com.fensatra.t1fxzyb.activity.BranchGroupChoice
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType
import utils.DialogUtils

class BranchSalesQueryFragment : BillReportSearchFragment() {
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.search -> {
                val branchID = delegateItem.getString("branchid")
                // The toast stops the search before any navigation when no branch has been picked,
                // so this path never opens the list screen without a branch.
                if (branchID.isEmpty()) {
                    DialogUtils.showToast(activity, "机构名称不能为空!")
                    return
                }
                // Copying the arguments leaves this form's own Bundle unchanged while dates and
                // title are added; the !! makes the search throw if the fragment has no arguments.
                val bundle = arguments?.let { Bundle(it) }!!
                val staffId = requireView().findViewById<TextView>(R.id.starttime)
                bundle.putString("startdate",staffId.text.toString())
                val deptId = requireView().findViewById<TextView>(R.id.endtime)
                bundle.putString("enddate",deptId.text.toString())
                bundle.putString("title",  "机构销量分布")
                val fragment = StatisticListFragment()
                fragment.arguments = bundle
                (activity as BaseFragmentActivity).showFragment(fragment)
            }
            else -> super.onClick(v)
        }
    }

    override fun bindSpinner(spinner: Spinner, showItem: BillShownItem) {
        spinner.adapter = ArrayAdapter(
            requireContext(),
            R.layout.spinneritem,
            R.id.textView,
            resources.getStringArray(R.array.query_type)
        )
        // Restores the stored selection for this item's key, falling back to the first query type
        // when nothing is stored.
        spinner.setSelection(delegateItem.readValue(Int::class.java, null, showItem.key) ?: 0)
    }

    override fun getShowItems(): List<BillShownItem> {
        return listOf(
            BillShownItem("branchid", "机构", "branch", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.ORGANIZED),
            BillShownItem("goodsid", "商品名称", "goodsname", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.GOODS),
            BillShownItem("queryType", "查询类型", "", ViewType.Spinner.toFlag()),
            BillShownItem("spcode", "商品编码", "spcode", ViewType.InputText + ShowType.NORMAL_TEXT),
            BillShownItem("sjcod", "速记码", "sjcod", ViewType.InputText + ShowType.NORMAL_TEXT),
            BillShownItem("barcode", "条码", "barcode", ViewType.InputText + ShowType.NORMAL_TEXT),
        )
    }

    override fun handleClick(view: View, showItem: BillShownItem) {
        // pendingItem is set before the picker starts, so it names the field the chooser was
        // opened from.
        pendingItem = showItem
        when (showItem.key) {
            "branchid" -> {
                val intent = Intent(context, BranchGroupChoice::class.java)
                intent.putExtra("callno", 142)
                intent.putExtra("multiChoice", true)
                intent.putExtra("title", "机构选择列表")
                startActivityForResult(intent, 0)
            }
            else -> super.handleClick(view, showItem)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
