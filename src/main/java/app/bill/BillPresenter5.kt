/*
 * Presenter for a bill screen that registers itself with both its master and goods-list views on
 * construction. It reacts to the default list load by possibly clearing the account list, and for
 * a positive pay mode by enabling editing and loading partners. Partners reload again after a
 * permission check or, for order type 6, whenever the "partnerid" callback fires with a positive
 * value.
 */
package app.bill

import com.fensatra.t1fxzyb.activity.BaseActivity
import utils.BillUtils
import utils.CommonUtils
import utils.DialogUtils

class BillPresenter5(billData: BillData, masterView: BillOrderView, goodsList: BillQueryView) :
    BillPresenterBase<BaseBillView, BillOrderView, BillQueryView>(
        billData,
        masterView,
        goodsList
    ),
    BaseBillView {

    private var partnerListenerAdded = false

    init {
        masterView.setPresenter(this)
        goodsList.setPresenter(this)
    }

    override fun onDefaultListLoaded(defaultList: List<Map<String, String>>) {
        super.onDefaultListLoaded(defaultList)
        // Purchase orders read entry 6 and other bills entry 7, so the default list must hold at
        // least seven or eight entries.
        val map = if (!this.billData.isPurchaseOrder()) defaultList[7] else defaultList[6]
        val basicId = map["基本信息ID"]
        // A missing or non-numeric id goes through CommonUtils.toInt, and only 56 or 57 reset the
        // account list and drop flag 8.
        if (CommonUtils.toInt(basicId) in intArrayOf(56, 57)) {
            this.billData.setAccountList(ArrayList())
            this.billData.removeFlag(8)
        }
        if (billData.payMode > 0) {
            setEditable(true)
            loadPartners()
        }
    }

    fun checkOrderPermission(isSearch: Boolean) {
        // A missing permission key counts as not permitted, because only an explicit true passes.
        val isPermitted = permissions["订单查询"] == true
        if (isPermitted) {
            loadPartners()
        } else {
            DialogUtils.showToast(context, "您尚未被授权执行该功能！")
            // Without permission, the pending bundle is cleared before the activity closes.
            BillUtils.pendingBundle = null
            (context as BaseActivity).finish()
        }
    }

    override fun dismissDialogs() {
        super.dismissDialogs()
        // The flag stays set for this presenter's lifetime, so repeated dismissals never register
        // a second listener.
        if (billData.orderType == 6 && !partnerListenerAdded) {
            partnerListenerAdded = true
            // The listener is added once at order type 6; partners reload only for a positive
            // second argument.
            billData.addAfter("partnerid") { _: Int?, i2: Int ->
                if (i2 > 0) {
                    loadPartners()
                }
            }
        }
    }
}
