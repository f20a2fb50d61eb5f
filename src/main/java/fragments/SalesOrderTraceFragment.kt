/*
 * Builds the sales order tracking search form and, on search, opens BaseFragment3 with the form's
 * values. getShowItems declares three rows, and handleClick takes over the CUSTOM-click status row
 * with a multi-choice dialog whose selection lives in the bitmask statusMask. onCreate restores
 * that mask from per-user preferences and onDestroyView saves it back.
 */
package fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType
import utils.ConfigLoader
import utils.DialogUtils
import utils.PreferenceHelper

/**
 * 销售订单跟踪表
 */
class SalesOrderTraceFragment:BillReportSearchFragment() {

    override fun onClick(v: View?) {
        when (v?.id) {
            // Configuration named ordergoods loads first; only its callback reads the dates and
            // shows the next screen, working on a copy of arguments.
            R.id.search -> ConfigLoader(context, "ordergoods").load(object:ConfigLoader.PermissionCallback{
                override fun onLoaded(permissionMap: ConfigLoader.ConfigMap?) {
                    val args = Bundle(arguments!!)
                    val time: TextView = requireView().findViewById<TextView>(com.fensatra.light.R.id.starttime)
                    args.putString("startdate", time.text.toString())
                    val time2: TextView = requireView().findViewById<TextView>(com.fensatra.light.R.id.endtime)
                    args.putString("enddate", time2.text.toString())
                    args.putString("ordertypename", args.getString("name", ""))
                    args.putString("title", "销售订单全程跟踪表")
                    val fragment3 = BaseFragment3()
                    fragment3.setArguments(args)
                    (activity as BaseFragmentActivity).showFragment(fragment3)
                }

            })

            else -> super.onClick(v)
        }
    }

    /**
     * The status row stores the mask under key status and the chosen labels under showKey
     * billState.
     */
    override fun getShowItems(): List<BillShownItem> {
        val list = mutableListOf<BillShownItem>()
        list.add(BillShownItem("staffid", "经手人", "staff", ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.STAFF)))
        list.add(BillShownItem("partnerid", "往来单位", "partner", ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.PARTNER)))
        list.add(BillShownItem("status", "单据状态", "billState", ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.CUSTOM)))
        return list
    }

    // bit i set means status i of cs_dd_track_status is selected
    private var statusMask = 0x7fL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stored values of 0 or less count as unset and keep the default 0x7f (bits 0 to 6 set),
        // so saving an all-cleared selection reverts to the default next time.
        statusMask = PreferenceHelper.getUserValue(requireContext(), SalesOrderTraceFragment::class.java.simpleName+"status",0L).takeIf {
            it>0
        }?:statusMask
    }

    override fun onDestroyView() {
        super.onDestroyView()
        PreferenceHelper.putUserValue(requireContext(),SalesOrderTraceFragment::class.java.simpleName+"status",statusMask)
    }

    override fun handleClick(view: View, bsi: BillShownItem) {
        pendingItem = bsi
        if(bsi.clickType()== ClickType.CUSTOM){
            val items = this.resources.getStringArray(R.array.cs_dd_track_status)
            var mask:Long=statusMask
            // A mask of 0 or less pre-checks every item; otherwise all start unchecked and the
            // loop below sets them.
            val checked = BooleanArray(items.size){
                mask<=0
            }
            var index =0
            // Bit i maps to item i, lowest first, and bits past the last item are ignored; e.g.
            // mask 5 (binary 101) checks items 0 and 2.
            while(mask>0&&index<items.size){
                checked[index] = mask and 1L ==1L
                mask = mask ushr 1
                index++
            }
            DialogUtils.showMultiChoiceDialogMin(context,items,checked,object:DialogUtils.OnMultiChoiceConfirm{
                override fun onChoicesConfirmed(choices: BooleanArray?, isCanceled: Boolean) {
                    if(!isCanceled){
                        var index =0
                        choices!!.forEach {
                            checked[index] = it
                            index++
                        }
                        var mask:Long =0x0
                        val builder = StringBuilder()
                        // Mask and label text are rebuilt from checked together; e.g. items 0 and
                        // 2 checked give mask 5 and their two labels joined by a comma.
                        checked.forEachIndexed{
                            index,it->
                            if(it){
                                builder.append(items[index]).append(',')
                                mask = mask or (1L shl index)
                            }
                        }
                        mask.apply {
                            statusMask = this
                        }
                        if(builder.isNotEmpty()){
                            builder.deleteCharAt(builder.lastIndex)
                        }
                        // The row's key gets the mask and its showKey the text; a cancelled dialog
                        // changes neither these nor statusMask.
                        delegateItem.writeValue(null,bsi.key,mask)
                        delegateItem.writeValue(null,bsi.showKey,builder.toString())
                    }
                }
            }, false, 1)
        }else{
            super.handleClick(view, bsi)
        }
    }
}
