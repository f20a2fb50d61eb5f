/*
 * Search screen for branch stock statistics. It declares five filter fields and lets the branch
 * field be picked from a branch chooser. On search it requires a branch, then hands a retitled
 * copy of its own arguments to a goods statistics fragment shown by the host activity.
 */
package fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import com.fensatra.t1fxzyb.activity.BranchGroupChoice
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType
import utils.DialogUtils

/**
 * Desc:机构库存统计
 */
internal class BranchStockFragment : BillReportSearchFragment() {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun addFilterBar(filterLine: ViewGroup) {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.fensatra.light.R.id.search -> {
                // Search is refused with a toast while the branchid value held by delegateItem is
                // empty, so no statistics screen opens without a branch.
                if ("" == delegateItem.getString("branchid")) {
                    DialogUtils.showToast(activity, "机构名称不能为空!")
                    return
                }
                // The host activity must be a BaseFragmentActivity, or the cast in the
                // showFragment call throws ClassCastException.
                val fragment: Fragment = GoodsStatisticsFragment()
                // arguments!! throws if this fragment was created without arguments. The new
                // Bundle is a copy, so putting the title does not change this fragment's own
                // arguments.
                val args = arguments!!
                val bundle = Bundle(args)
                bundle.putString("title", "机构库存分布")
                fragment.arguments = bundle
                (activity as BaseFragmentActivity).showFragment(fragment)
            }
            else -> super.onClick(v)
        }

    }

    override fun handleClick(input: View, key: BillShownItem) {
        // pendingItem is recorded before the key is checked, so it is set for every clicked item,
        // including those passed on to super.
        pendingItem = key
        when (key.key) {
            "branchid" -> {
                val intent = Intent(context, BranchGroupChoice::class.java)
                // callno 142 and multiChoice true go to the chooser as extras, and the chooser is
                // started with request code 0.
                intent.putExtra("callno", 142)
                intent.putExtra("multiChoice", true)
                intent.putExtra("title", "机构选择列表")
                startActivityForResult(intent, 0)
            }
            else -> super.handleClick(input, key)
        }
    }


    override fun getShowItems(): List<BillShownItem> {
        // Only the branch and goods fields are click fields (ORGANIZED and GOODS click types); the
        // code, shorthand and barcode fields are typed input.
        return listOf(
            BillShownItem(
                "branchid",
                "机构名称",
                "branch",
                ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.ORGANIZED)
            ),
            BillShownItem(
                "goodsid",
                "商品名称",
                "goodsname",
                ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.GOODS)
            ),
            BillShownItem(
                "spcode",
                "商品编码",
                "spcode",
                ViewType.InputText.plus(ShowType.NORMAL_TEXT)
            ),
            BillShownItem(
                "sjcod",
                "速记码",
                "sjcod",
                ViewType.InputText.plus(ShowType.NORMAL_TEXT)
            ),
            BillShownItem(
                "barcode",
                "条码",
                "barcode",
                ViewType.InputText.plus(ShowType.NORMAL_TEXT)
            )
        )
    }
}
