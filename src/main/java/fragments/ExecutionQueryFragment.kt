/*
 * Builds a report search form for one report and, on search, checks the input and opens the result
 * fragment. getShowItems supplies six search fields. handleClick records the tapped field and
 * opens a branch chooser for "organizeid_yh"; every other field is handled by the parent. onClick
 * copies the fragment's arguments, adds the two dates from the view, requires a positive
 * "organizeid_fh", and passes the bundle to BillStatisticFragment2 through showFragment.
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
import utils.DialogUtils

class ExecutionQueryFragment: BillReportSearchFragment() {
    override fun handleClick(view: View, showItem: BillShownItem) {
        // Assigned before either branch, so pendingItem holds the tapped item on both the chooser
        // path and the parent path.
        pendingItem = showItem
        if(showItem.key=="organizeid_yh") {
            val intent= Intent(context, BranchGroupChoice::class.java)
            intent.putExtra("callno",142)
            intent.putExtra("queryBranch",91)
            intent.putExtra("title", "机构选择列表")
            // Request code 0 is used for this chooser; any result comes back through
            // onActivityResult.
            startActivityForResult(intent, 0)
        }
        else super.handleClick(view, showItem)
    }

    override fun getShowItems()= listOf(
        BillShownItem("organizeid_yh","要货机构","organize_yh", ViewType.Text+ShowType.NORMAL_TEXT+ClickType.ORGANIZED),
        BillShownItem("organizeid_fh","营业机构","organize_fh", ViewType.Text+ShowType.NORMAL_TEXT+ClickType.ORGANIZED),
        BillShownItem("orderno","单据编号","orderno", ViewType.InputText+ShowType.NORMAL_TEXT),
        BillShownItem("goodsid","商品名称","goodsname", ViewType.Text+ShowType.NORMAL_TEXT+ClickType.GOODS),
        BillShownItem("staffid","分管业务员","staff", ViewType.Text+ShowType.NORMAL_TEXT+ClickType.STAFF),
        BillShownItem("departid","分管部门","depart", ViewType.Text+ShowType.NORMAL_TEXT+ClickType.DEPART)
    )

    override fun onClick(v: View?) {
        if(v?.id!=com.fensatra.light.R.id.search)super.onClick(v)
        else{
            // Copying the arguments means the result fragment gets every argument of this fragment
            // plus the keys added here. A missing arguments bundle throws NullPointerException
            // instead of opening an empty report.
            val bundle=Bundle(arguments?:throw NullPointerException())
            bundle.putString("startdate" , requireView().findViewById<TextView>(R.id.starttime).text.toString())
            bundle.putString("enddate" , requireView().findViewById<TextView>(R.id.endtime).text.toString())
            // A value of 0 or less, for example when no business branch has been chosen, shows a
            // toast and returns before the title is set or any fragment is shown.
            if(delegateItem.getInt("organizeid_fh") <= 0){
                DialogUtils.showToast(activity,"营业机构不能为空!")
                return
            }
            bundle.putString("title", "机构要货确认单执行情况查询")
            (activity as BaseFragmentActivity).showFragment(BillStatisticFragment2().apply { arguments=bundle} )
        }
    }


}
