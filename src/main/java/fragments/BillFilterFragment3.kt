/*
 * A filter form for a sales reconciliation list. It lists seven filter fields, two of which are
 * spinners filled from string arrays and set to the stored selection. Search copies the fragment's
 * arguments, adds the start and end date text and a title, and opens BasicStatisticFragment3 in
 * the host activity. Tapping the unit name opens Customer_Manage for a result, and any other click
 * goes to the parent's handler.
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
import com.fensatra.t1fxzyb.activity.Customer_Manage

import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType

class BillFilterFragment3 : BillReportSearchFragment() {

    override fun onClick(v: View?) {
        when (v?.id ?: 0) {
            R.id.search -> {
                // The non-null assertion throws if the fragment was created without arguments, and
                // copying into a new Bundle leaves this fragment's own arguments unchanged.
                val bundle = Bundle(arguments!!)

                // The dates are passed exactly as the TextViews show them, with no parsing or
                // range check, so an empty or reversed range goes through as is.
                bundle.putString("startdate", requireView().findViewById<TextView>(com.fensatra.light.R.id.starttime).text.toString())
                bundle.putString("enddate", requireView().findViewById<TextView>(com.fensatra.light.R.id.endtime).text.toString())

                bundle.putString("title", "销售对账列表")
                // The arguments are set before showFragment, and the cast throws
                // ClassCastException if the host activity is not a BaseFragmentActivity.
                BasicStatisticFragment3().also {
                    it.arguments = bundle
                    (activity as BaseFragmentActivity).showFragment(it)
                }

            }

            R.id.unitname -> {
                val intent = Intent(context, Customer_Manage::class.java)
                intent.putExtra("Custchoice", true)
                intent.putExtra("title", "往来单位列表")
                intent.putExtra("custtype", 0)
                // The picked partner comes back through onActivityResult with request code 0.
                startActivityForResult(intent, 0)
            }

            else -> {
                super.onClick(v)
            }
        }
    }


    override fun bindSpinner(spinner: Spinner, showItem: BillShownItem) {
        when (showItem.key) {
            "auditStatus" -> {
                val adapter = ArrayAdapter(requireContext(), R.layout.spinneritem, R.id.textView, resources.getStringArray(R.array.settle_status))
                spinner.adapter = adapter
                // A missing stored value gives null, which selects the first array entry (index
                // 0).
                val value = delegateItem.readValue(Int::class.java, null, showItem.key)
                spinner.setSelection(value ?: 0)
            }

            "billState" -> {
                val adapter = ArrayAdapter(requireContext(), R.layout.spinneritem, R.id.textView, resources.getStringArray(R.array.settle_types))
                spinner.adapter = adapter
                val value = delegateItem.readValue(Int::class.java, null, showItem.key)
                spinner.setSelection(value ?: 0)
            }

            else -> TODO()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * bindSpinner matches on the keys billState and auditStatus, so those two items must keep
     * these keys and the Spinner flag.
     */
    override fun getShowItems(): List<BillShownItem> {
        return listOf(
            BillShownItem("orderno", "单据编号", "orderno", ViewType.InputText + ShowType.NORMAL_TEXT),
            BillShownItem("staffid", "经手人", "staff", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF),
            BillShownItem("partnerid", "往来单位", "partner", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.PARTNER),
            BillShownItem("settleid", "结算单位", "settle", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.PARTNER),
            BillShownItem("billState", "结算方式", "", ViewType.Spinner.toFlag()),
            BillShownItem("auditStatus", "结算状态", "", ViewType.Spinner.toFlag()),
            BillShownItem("additional", "附加说明", "additional", ViewType.InputText + ShowType.NORMAL_TEXT),
        )
    }

}
