package app.bill

import com.fensatra.t1fxzyb.activity.BaseActivity
import utils.BillUtils
import utils.CommonUtils
import utils.DialogUtils

class BillPresenter5(billData: BillData, masterView: BillOrderView, goodsList: BillQueryView) :
    BillPresenterBase<BaseBillView, BillOrderView, BillQueryView>(
        billData,
        masterView,
        arrayOf<BillQueryView>(goodsList)
    ),
    BaseBillView {

    init {
        masterView.setPresenter(this)
        goodsList.setPresenter(this)
    }

    override fun onDataLoaded(defaultList: List<Map<String, String>>) {
        super.onDataLoaded(defaultList)
        // defaultList must hold at least eight entries when the display option is set, seven
        // otherwise.
        val map = if (getDisplayOptions(this.billData)) defaultList[7] else defaultList[6]
        val basicId = map["基本信息ID"]
        // Only ids 56 and 57 reset the account list and clear flag 8.
        if (CommonUtils.toInt(basicId) in intArrayOf(56, 57)) {
            this.billData.accountList = ArrayList()
            this.billData.removeFlag(8)
        }
        if (billData.payMode > 0) {
            setEditable(true)
            loadPartners()
        }
    }

    override fun checkOrderPermission(isSearch: Boolean) {
        // The cast throws if the permission entry is missing or not a Boolean.
        val isPermitted = permiss["订单查询"] as Boolean
        if (isPermitted) {
            queryOrders()
        } else {
            DialogUtils.showToast(masterView.getContext(), "您尚未被授权执行该功能！")
            // The pending bundle is cleared before the activity finishes.
            BillUtils.pendingBundle = null
            (masterView.getContext() as BaseActivity).finish()
        }
    }

    override fun dismissDialogs() {
        super.dismissDialogs()
        if (billData.orderType == 6) {
            // Each call at order type 6 adds another listener; partners reload only for a positive
            // second argument.
            billData.addListener("partnerid") { _: Int?, i2: Int ->
                if (i2 > 0) {
                    loadPartners()
                }
            }
        }
    }
}
