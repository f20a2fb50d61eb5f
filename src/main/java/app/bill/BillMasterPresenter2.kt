/*
 * Presents the master section of a bill and registers itself with both views. It changes how the
 * list is filled, how defaults are applied and how a loaded bill is read. Default loading picks a
 * partner and a business type based on permissions. A loaded bill takes its business type from the
 * Former_Type of its sub-items.
 */
package app.bill

import unnamed.RowMap
import unnamed.RowList
import unnamed.Row
import utils.CommonUtils

class BillMasterPresenter2(billData: BillData, masterView: RowMap, goodsList: RowList)
    : BillPresenterBase<Row, RowMap, RowList>(billData, masterView, goodsList), Row {
    init {
        masterView.setPresenter(this)
        goodsList.setPresenter(this)
    }

    override fun fillList(list: List<GoodsItem>, success: Boolean, clearBeforeState: Boolean) {
        // Clears before filling only when unitCount is not 3; the clearBeforeState the caller
        // passes is not used.
        super.fillList(list, success, billData.unitCount != 3)
    }


    override fun dismissDialogs() {
        super.dismissDialogs()
        billData.clearAfter("partnerid")
        billData.clearAfter("departid")
    }

    override fun onDefaultListLoaded(defaultList: List<Map<String, String>>) {
        super.onDefaultListLoaded(defaultList)
        // defaultList needs at least four rows: row 2 is used when 销售立账方式 is allowed, row 3
        // otherwise.
        val cusSet = if (permissions["销售立账方式"] == true) {
            defaultList[2]
        } else {
            defaultList[3]
        }
        billData.setBussType(if (permissions["销售立账方式"] == true) 2 else 1)
        val inc = CommonUtils.toInt(cusSet["基本信息ID"])
        // The partner is set only when 基本信息ID is positive and differs from payMode.
        if (inc > 0 && inc != billData.payMode) {
            billData.setPartnerid(inc)
            billData.setPartner(cusSet["名称"] ?: "")
            billData.getBundle2().putString("往来单位地址", cusSet["add"])
        }
    }

    override fun setBillListener(data: OrderInfo) {
        super.setBillListener(data)
        // Uses the first sub-item with a nonnegative Former_Type: 3 maps to 1, and 1 or 6 map to
        // 2. Any other value, or no match, leaves bussType unchanged.
        val bussType = when (data.subItems.firstOrNull { CommonUtils.toInt(it["Former_Type"]) >= 0 }?.let { CommonUtils.toInt(it["Former_Type"]) }
            ?: -1) {
            3 -> 1
            1, 6 -> 2
            else -> -1
        }
        if (bussType != -1) {
            billData.setBussType(bussType)
        }
    }
}
