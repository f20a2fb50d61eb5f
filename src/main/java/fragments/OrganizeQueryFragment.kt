/*
 * Builds a four-field search form, two fields chosen by tap and two by spinner, and opens a
 * statistics fragment on search. bindSpinner fills each spinner from a string array and restores
 * the index saved in delegateItem. onActivityResult stores the code of the first selected
 * organization as "organize_code". onClick copies the fragment's arguments, adds both dates and a
 * title, and shows BasicStatisticFragment2.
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
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType
import utils.ListParcelable

class OrganizeQueryFragment: BillReportSearchFragment() {
    override fun getShowItems()= listOf(
        BillShownItem("branchid","机构名称","branch", ViewType.Text+ShowType.NORMAL_TEXT+ClickType.ORGANIZED),
        BillShownItem("staffid","对口联系人","staff", ViewType.Text+ShowType.NORMAL_TEXT+ClickType.STAFF),
        BillShownItem("targetType","统计类型",""   ,ViewType.Spinner.toFlag()),
        BillShownItem("dateType","日期类型",""   ,ViewType.Spinner.toFlag())
    )
    override fun bindSpinner(spinner: Spinner, showItem:BillShownItem){
        // Only "targetType" and "dateType" are declared as spinners in getShowItems; any other key
        // throws NoWhenBranchMatchedException.
        when(showItem.key) {
            "targetType"->{
                // context!! throws if the fragment is not attached when the spinner is bound.
                val adapter = ArrayAdapter<String>(context!!,
                    com.fensatra.light.R.layout.spinneritem, com.fensatra.light.R.id.textView,resources.getStringArray(com.fensatra.light.R.array.jg_audit_staus))
                spinner.adapter = adapter
                // With no saved value the first entry, index 0, is selected.
                spinner.setSelection(delegateItem.readValue(Int::class.java,null,showItem.key)?:0)
            }
            "dateType"->{
                val adapter = ArrayAdapter<String>(context!!,
                    com.fensatra.light.R.layout.spinneritem, com.fensatra.light.R.id.textView,resources.getStringArray(com.fensatra.light.R.array.bill_date_type))
                spinner.adapter = adapter
                // Same restore as above, read under the "dateType" key.
                spinner.setSelection(delegateItem.readValue(Int::class.java,null,showItem.key)?:0)
            }
            else -> throw NoWhenBranchMatchedException()
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // The parent handles the result first; this class then returns early if the intent or its
        // extras are null.
        super.onActivityResult(requestCode, resultCode, intent)
        intent?:return
        val bundle=intent.extras?: return
        // This branch tests the result code rather than the request code, so only a result
        // returned with code 142 is read here.
        if(resultCode==142){
            // Only the first selected row is used; a missing or empty list leaves "organize_code"
            // unchanged.
            bundle.getParcelable<ListParcelable<Map<String, String>>>("select")?.list?.firstOrNull()
                ?.let {
                    @Suppress("UNCHECKED_CAST")(it as Map<String,String>)
                    // A row without "编码" stores an empty string.
                    delegateItem.saveValue(null,"organize_code",it["编码"]?:"")
                }
        }
    }
    override fun onClick(v: View?) {
        if(v?.id!=com.fensatra.light.R.id.search)super.onClick(v)
        else{
            // As in the other search forms, a missing arguments bundle throws; otherwise the next
            // fragment gets all current arguments.
            val bundle=Bundle(arguments?:throw NullPointerException())
            bundle.putString("startdate" , requireView().findViewById<TextView>(R.id.starttime).text.toString())
            bundle.putString("enddate" , requireView().findViewById<TextView>(R.id.endtime).text.toString())
            bundle.putString("title", "机构应收应付查询")
            (activity as BaseFragmentActivity).showFragment(BasicStatisticFragment2().apply { arguments=bundle })
        }
    }


}
