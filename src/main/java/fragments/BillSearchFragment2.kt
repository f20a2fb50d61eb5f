/*
 * Search form for sales bills. getShowItems lists the filter fields, and handleClick fills the
 * branch and bill-type fields itself while passing other keys to the base class. Picked values are
 * written through delegateItem, with codes under an item's key and display names under its
 * showKey. The search button opens a SalesStatisticFragment in the host activity, built from a
 * copy of this fragment's arguments plus the two date fields.
 */
package fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fensatra.goods.BuildConfig
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseApplication
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import com.fensatra.t1fxzyb.activity.BranchGroupChoice
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType
import utils.BillUtils
import utils.DialogUtils

/**
 * 标准的单据查询页
 */
class BillSearchFragment2 : BillReportSearchFragment() {
    override fun handleClick(view: View, showItem: BillShownItem) {
        // Stored for every key, including keys handled by the base class.
        pendingItem=showItem
        when (showItem.key) {
            "branchid" -> { //机构
                val intent = Intent(context, BranchGroupChoice::class.java)
                // Opens the chooser for several branches with request code 0; its result is
                // handled outside this method.
                intent.putExtra("callno", 142)
                intent.putExtra("multiChoice", true)
                intent.putExtra("title", "机构选择列表")
                startActivityForResult(intent, 0)
            }
            "filterBills" -> { //单据类型

                // isPro builds add sales invoice and consignment settlement bills, giving five
                // choices instead of three.
                val list=if(BuildConfig.isPro) arrayOf("销售单","销售退货单","销售发票","委托结算单","零售单") else arrayOf("销售单","销售退货单","零售单")
                DialogUtils.showMultiChoiceDialog(context, list, { choice, cancel ->
                    if (cancel) {
                        return@showMultiChoiceDialog
                    }
                    // first collects the chosen names and second their codes from
                    // BillUtils.getBillTypeMap(), each comma-separated in dialog order; picking
                    // 销售单 and 零售单 gives "销售单,零售单" and the matching codes.
                    val filterBillsNames:Pair<StringBuffer,StringBuffer> =StringBuffer() to StringBuffer()
                    choice.forEachIndexed { index, b ->
                        if(b){
                         val it=list[index]
                            filterBillsNames.first.append(it).append(',')
                            filterBillsNames.second.append(BillUtils.getBillTypeMap()[it]).append(',')

                        }
                    }
                    // Removes the trailing comma from both strings; when nothing is chosen, no
                    // value is written and the field keeps its previous content.
                    if(filterBillsNames.first.isNotEmpty()){
                        filterBillsNames.first.deleteCharAt(filterBillsNames.first.lastIndex)
                        filterBillsNames.second.deleteCharAt(filterBillsNames.second.lastIndex)
                        delegateItem.writeValue(null, showItem.key,filterBillsNames.second.toString())
                        delegateItem.writeValue(null, showItem.showKey,filterBillsNames.first.toString())
                    }

                }, true)
            }
            else -> super.handleClick(view, showItem)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getShowItems(): MutableList<BillShownItem> {
        val result= mutableListOf<BillShownItem>(
            BillShownItem("orderno", "单据编号", "orderno", ViewType.InputText + ShowType.NORMAL_TEXT),
            BillShownItem("goodsid", "商品名称", "goodsname", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.GOODS),
            BillShownItem("branchid", "营业机构", "branch", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.ORGANIZED),
            BillShownItem("filterBills", "单据类型", "filterBillsNames", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.CUSTOM),
            BillShownItem("staffid", "经手人", "staff", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF),
            BillShownItem("departid", "部门", "depart", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.DEPART),
            BillShownItem("partnerid", "往来单位", "partner", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.PARTNER),
            BillShownItem("stockid", "仓库", "stock", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STOCK),
            BillShownItem("trayId", "货位", "trayName", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.TRAY)
        )
        // Removal is by position, so index 2 must stay the branch item and the last entry must
        // stay the tray item.
        if (!BaseApplication.isBranchSupport()) {
            result.removeAt(2)  //不支持机构
            if(!BuildConfig.isPro){
                // lastIndex is read after the first removal, so this still removes the tray item.
                result.removeAt(result.lastIndex) // 顺便再删除货位
            }
        }
        return result
    }

    override fun onClick(v: View?) {
        if(v?.id==com.fensatra.light.R.id.search){
            // arguments!! throws if the fragment has no arguments; the copy leaves the originals
            // unchanged.
            val bundle = Bundle(arguments!!)
            bundle.putString("startdate", view!!.findViewById<TextView>(R.id.starttime).text.toString())
            bundle.putString("enddate", view!!.findViewById<TextView>(R.id.endtime).text.toString())
            // The result's ordertypename comes from the name argument and is empty when that is
            // absent.
            bundle.putString("ordertypename", bundle.getString("name", ""))
            bundle.putString("title", "销售明细列表")
            // The host activity must be a BaseFragmentActivity for the cast below to succeed.
            val fragment: Fragment = SalesStatisticFragment()
            fragment.arguments = bundle
            (activity as BaseFragmentActivity).showFragment(fragment)
        }else{
            super.onClick(v)
        }
    }
}
