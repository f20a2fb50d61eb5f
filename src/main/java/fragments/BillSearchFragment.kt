/*
 * Lets a search screen open the draft list for the current order type, and adds an
 * inspection-state filter to the inherited search fields. When the search button is clicked, the
 * "ordergoods" config is loaded first. Only if its permission map allows the "业务草稿" key does the
 * fragment copy its arguments, add the date range and fixed flags, and hand them to an
 * OrderVerifyFragment shown by the host activity. Other clicks, and spinners for other keys, go to
 * BillReportSearchFragment.
 */
package fragments

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType
import utils.ConfigLoader
import utils.DialogUtils

class BillSearchFragment : BillReportSearchFragment() {
    override fun onClick(v: View?) {
        if (v?.id == R.id.search) {
            ConfigLoader(context, "ordergoods").load(ConfigLoader.PermissionCallback {
                // The navigation branch runs only when the callback map's entry for this key is
                // true. Otherwise a permission toast is shown and nothing is opened.
                if ((it as HashMap<*, *>)["业务草稿"] as Boolean) {
                    // The Bundle copy constructor copies the incoming arguments, so the extra keys
                    // below go to the new fragment and leave this fragment's own arguments
                    // unchanged. Arguments must be non-null here.
                    val bundle = Bundle(arguments!!)
                    bundle.putString(
                        "startdate",
                        requireView().findViewById<TextView>(com.fensatra.light.R.id.starttime).text.toString()
                    )
                    bundle.putString(
                        "enddate",
                        requireView().findViewById<TextView>(com.fensatra.light.R.id.endtime).text.toString()
                    )
                    bundle.putString(
                        "ordertypename",
                        arguments?.getString("name")
                    )
                    // billState is fixed at 0 and inspector at true, so the opened list always
                    // starts in that state whatever the spinner shows.
                    bundle.putInt("billState", 0)
                    bundle.putBoolean(
                        "inspector",
                        true
                    )
                    bundle.putString("title", arguments?.getString("name") + "列表")
                    (activity as BaseFragmentActivity).showFragment(OrderVerifyFragment().apply {
                        arguments = bundle
                    })
                } else {
                    DialogUtils.showToastRes(context, R.string.author_forbidden)
                }
            })
        } else {
            super.onClick(v)
        }
    }


    override fun bindSpinner(spinner: Spinner, showItem: BillShownItem) {
        if (showItem.key == "inspectorState") {
            spinner.adapter = ArrayAdapter(
                requireContext(),
                R.layout.spinneritem, R.id.textView,
                resources.getStringArray(
                    R.array.inspection_stat
                )
            )
            // The spinner position is restored from the stored value for this key. When nothing is
            // stored, it falls back to position 0, the first entry of inspection_stat.
            spinner.setSelection(delegateItem.readValue(Int::class.java, null, showItem.key) ?: 0)
        } else {
            super.bindSpinner(spinner, showItem)
        }
    }

    /**
     * inspectorState is the only entry with an empty third field and only the Spinner view flag.
     * bindSpinner above handles that key specially.
     */
    override fun getShowItems(): MutableList<BillShownItem> {
        return mutableListOf(
            BillShownItem("orderno", "单据编号", "orderno", ViewType.InputText + ShowType.NORMAL_TEXT),
            BillShownItem("staffid", "经手人", "staff", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF),
            BillShownItem("partnerid", "往来单位", "partner", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.PARTNER),
            BillShownItem("stockid", "仓库", "stock", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STOCK),
            BillShownItem("inspectorState", "验货状态", "", ViewType.Spinner.toFlag()),
            BillShownItem("additional", "附加说明", "additional", ViewType.InputText + ShowType.NORMAL_TEXT)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
