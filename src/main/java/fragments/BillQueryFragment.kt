/*
 * A search form for a receivables and payables statistics query: getShowItems lists the fields
 * (contact staff, branch, partner and two spinners), bindSpinner fills the spinners and restores
 * their saved positions from delegateItem, and handleClick opens a branch chooser for the branch
 * field. When the search button is pressed, the form's arguments are copied, the shown start and
 * end dates are added, and the bundle is handed to a StatisticsFragment that the host activity
 * displays.
 */
package fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import app.bill.BundleEntity
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseApplication
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import com.fensatra.t1fxzyb.activity.BranchGroupChoice
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType
import utils.DialogUtils

class BillQueryFragment : BillReportSearchFragment() {

    override fun onClick(view: View?) {
        // A null view maps to id 0, which reaches the else branch and goes to the parent's
        // onClick.
        when (view?.id ?: 0) {
            R.id.search -> {
                val entity = delegateItem as BundleEntity
                // A branchid of 0 means no branch has been chosen, and that is only rejected when
                // branch support is on.
                val branchId = entity.getInt("branchid", 0)
                if (branchId == 0 && BaseApplication.isBranchSupport()) {
                    DialogUtils.showToast(activity, "请选择营业机构!")
                    return
                }
                // The copy keeps the fragment's own arguments unchanged; arguments!! throws if the
                // fragment was created without arguments.
                val bundle = Bundle(arguments!!)
                bundle.let {
                    val startTimeTv = requireView().findViewById<TextView>(com.fensatra.light.R.id.starttime)
                    val endTimeTv = requireView().findViewById<TextView>(com.fensatra.light.R.id.endtime)
                    // The dates are passed as the text the two TextViews currently show, without
                    // parsing.
                    bundle.putString("startdate", startTimeTv.text.toString())
                    bundle.putString("enddate", endTimeTv.text.toString())
                }
                // ordertypename repeats the "name" argument, or "" when it is absent.
                bundle.putString("ordertypename", bundle.getString("name", ""))
                bundle.putString("title", "单位应收应付")
                val fragment = StatisticsFragment()
                fragment.arguments = bundle
                (activity as BaseFragmentActivity).showFragment(fragment)
            }
            else -> super.onClick(view)
        }
    }

    override fun bindSpinner(spinner: Spinner, showItem: BillShownItem) {
        when(showItem.key) {
            "targetType" -> {
                // The spinner's entries come from a string array resource, shown through the
                // spinneritem layout.
                val adapter = ArrayAdapter(requireContext(), R.layout.spinneritem, R.id.textView, resources.getStringArray(R.array.statistics_types))
                spinner.adapter = adapter
                // The saved selection is read from delegateItem under the item's key; when nothing
                // is stored, the spinner starts at position 0.
                val index: Int? = (delegateItem as BundleEntity).readValue(Int::class.java, null, showItem.key)
                spinner.setSelection(index ?: 0)
            }
            "dateType" -> {
                val dateAdapter = ArrayAdapter(requireContext(), R.layout.spinneritem, R.id.textView, resources.getStringArray(R.array.bill_date_type))
                spinner.adapter = dateAdapter
                val index: Int? = (delegateItem as BundleEntity).readValue(Int::class.java, null, showItem.key)
                spinner.setSelection(index ?: 0)
            }
            else -> TODO()
        }
    }

    override fun getShowItems(): List<BillShownItem> {
        val items = mutableListOf(
            BillShownItem("staffid", "对口联系人", "staff", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF),
            BillShownItem("branchid", "营业机构", "branch", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.ORGANIZED),
            BillShownItem("partnerid", "往来单位", "partner", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.PARTNER),
            BillShownItem("targetType", "统计类型", "", ViewType.Spinner.toFlag()),
            BillShownItem("dateType", "日期类型", "", ViewType.Spinner.toFlag())
        )
        // removeAt(1) drops the branchid entry, so that entry must stay second in the list above.
        if (!BaseApplication.isBranchSupport()) {
            items.removeAt(1)
        }
        return items
    }

    override fun handleClick(view: View, showItem: BillShownItem) {
        when (showItem.key) {
            "branchid" -> {
                val intent = Intent(context, BranchGroupChoice::class.java)
                // These extras configure BranchGroupChoice, which is started for a result with
                // request code 0.
                intent.putExtra("callno", 142)
                intent.putExtra("queryBranch", 91)
                intent.putExtra("report", 0)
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
