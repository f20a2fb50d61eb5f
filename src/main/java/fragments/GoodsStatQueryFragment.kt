/*
 * Search form for the goods requisition statistics report, built on BillReportSearchFragment. It
 * defines five fields: requesting organisation, shipping organisation and goods are picked by
 * clicking, while goods code and shorthand code are typed in. A click on the requesting
 * organisation opens BranchGroupChoice; every other click goes to the base class. Pressing search
 * copies this fragment's arguments, adds the start date, end date and title, and shows
 * OrganizeStatisticFragment in the host activity.
 */
package fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import com.fensatra.t1fxzyb.activity.BranchGroupChoice
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType

/**
 * **@Title :** 商品机构要货统计
 */
class GoodsStatQueryFragment : BillReportSearchFragment() {

    /**
     * The first value of each item is its key, which handleClick matches on. Both organisation
     * fields have ClickType.ORGANIZED, but only "organizeid_yh" is handled here.
     */
    override fun getShowItems(): List<BillShownItem> {
        return listOf(
            BillShownItem(
                "organizeid_yh",
                "要货机构",
                "organize_yh",
                typeFlag = ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.ORGANIZED)
            ),
            BillShownItem(
                "organizeid_fh",
                "发货机构",
                "organize_fh",
                typeFlag = ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.ORGANIZED)
            ),
            BillShownItem(
                "goodsid",
                "商品名称",
                "goodsname",
                typeFlag = ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.GOODS)
            ),
            BillShownItem(
                "spcode",
                "商品编码",
                "spcode",
                typeFlag = ViewType.InputText.plus(ShowType.NORMAL_TEXT)
            ),
            BillShownItem(
                "sjcod",
                "速记码",
                "sjcod",
                typeFlag = ViewType.InputText.plus(ShowType.NORMAL_TEXT)
            ),
        )
    }


    override fun handleClick(view: View, showItem: BillShownItem) {
        // Set for every click, including clicks passed on to super.
        pendingItem = showItem
        when (showItem.key) {
            "organizeid_yh" -> {
                Intent(context, BranchGroupChoice::class.java).apply {
                    putExtra("callno", 142)
                    putExtra("queryBranch", 91)
                    putExtra("title", "机构选择列表")
                    // Because it is started from the fragment, the result comes back to this
                    // fragment's onActivityResult with request code 0.
                    startActivityForResult(this, 0)
                }
            }
            else -> super.handleClick(view, showItem)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.search -> {
                // Copies the arguments so that the added keys do not change this fragment's own
                // bundle. If there are no arguments, it throws a NullPointerException.
                val bundle = Bundle(
                    arguments
                        ?: throw NullPointerException()
                )
                // The dates are passed as the displayed text, unparsed.
                bundle.putString("startdate", requireView().findViewById<TextView>(com.fensatra.light.R.id.starttime).text.toString())
                bundle.putString("enddate", requireView().findViewById<TextView>(com.fensatra.light.R.id.endtime).text.toString())
                bundle.putString("title", "商品机构要货统计")
                val fragment = OrganizeStatisticFragment().apply {
                    arguments = bundle
                }
                (activity as BaseFragmentActivity).showFragment(fragment)
            }
            else -> {
                // Other ids, and a null view, go to the base class.
                super.onClick(view)
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
