/*
 * Builds the stock request bill search form and, on search, opens OrderListFragment4 with the
 * form's values. getShowItems declares seven rows in display order: three spinners, two free-text
 * inputs and two pick-from-list fields. bindSpinner fills only the billType spinner itself and
 * leaves the other spinners to the superclass.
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

/**
 * 要货申请单查询
 */
class StockRequestQueryFragment : BillReportSearchFragment() {
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.search -> {
                // Runs straight away on click; arguments is copied so the fragment's own bundle
                // stays unchanged when dates and title are added.
                val args = Bundle(arguments!!)
                val time: TextView = requireView().findViewById<TextView>(com.fensatra.light.R.id.starttime)
                args.putString("startdate", time.getText().toString())
                val time2: TextView = requireView().findViewById<TextView>(com.fensatra.light.R.id.endtime)
                args.putString("enddate", time2.getText().toString())
                // ordertypename repeats the incoming name argument, or an empty string when it is
                // absent.
                args.putString("ordertypename", args.getString("name", ""))
                args.putString("title", "仓库要货单查询")
                val fragment3 = OrderListFragment4()
                fragment3.setArguments(args)
                (activity as BaseFragmentActivity).showFragment(fragment3)
            }

            else -> super.onClick(v)
        }
    }

    override fun getShowItems(): List<BillShownItem> {
        val items = ArrayList<BillShownItem>()
        // Spinner rows carry only the Spinner view flag, with no show or click type, and an empty
        // showKey.
        items.add(
            BillShownItem(
                "dateType",
                "日期类型",
                "",
                ViewType.Spinner.toFlag()

            )
        )
        items.add(
            BillShownItem(
                "orderno",
                "单据编号",
                "orderno",
                ViewType.InputText.plus(ShowType.NORMAL_TEXT)
            )
        )
        // There is no handleClick override here, so clicks on these rows go to the superclass.
        items.add(
            BillShownItem(
                "staffid",
                "经手人",
                "staff",
                ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.STAFF)
            )
        )
        items.add(
            BillShownItem(
                "storeid",
                "仓库",
                "stock",
                ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.STOCK)
            )
        )
        items.add(
            BillShownItem(
                "billState",
                "单据状态",
                "",
                ViewType.Spinner.toFlag()
            )
        )

        items.add(
            BillShownItem(
                "billType",
                "业务类型",
                "",
                ViewType.Spinner.toFlag()
            )
        )
        items.add(
            BillShownItem(
                "additional",
                "附加说明",
                "additional",
                ViewType.InputText.plus(ShowType.NORMAL_TEXT)
            )
        )
        return items
    }





    override fun bindSpinner(view: Spinner, bsi: BillShownItem) {
        // Only billType is matched here; dateType and billState fall to the else branch.
        when (bsi.key) {
            "billType" -> {
                // context ?: throw fails fast with NullPointerException when the fragment is not
                // attached; the options come from the yhd_bill_status array shown with
                // spinneritem's textView.
                val adapter = ArrayAdapter<String>(
                    context ?: throw NullPointerException(),
                    R.layout.spinneritem,
                    R.id.textView,
                    this.resources.getStringArray(R.array.yhd_bill_status)
                )
                view.adapter= adapter
            }
            else -> super.bindSpinner(view, bsi)
        }
    }
}
