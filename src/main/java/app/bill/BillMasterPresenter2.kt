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

    override fun refreshGoods(list: List<GoodsItem>, success: Boolean, clearBeforeState: Boolean) {
        // The caller's clearBeforeState is ignored; state is cleared unless unitCount is 3.
        super.refreshGoods(list, success, billData.unitCount != 3)
    }


    override fun dismissDialogs() {
        super.dismissDialogs()
        billData.clearField("partnerid")
        billData.clearField("departid")
    }

    override fun onDefaultsLoaded(defaultList: List<Map<String, String>>) {
        super.onDefaultsLoaded(defaultList)
        // defaultList needs at least four entries: entry 2 is used with sales permission,
        // otherwise entry 3.
        val cusSet = if (permiss["销售立账方式"]) {
            defaultList[2]
        } else {
            defaultList[3]
        }
        billData.bussType = if (permiss["销售立账方式"]) 2 else 1
        val inc = CommonUtils.toInt(cusSet["基本信息ID"])
        // The default partner is applied only when its id is positive and differs from payMode.
        if (inc > 0 && inc != billData.payMode) {
            billData.partnerid = inc
            billData.partner = cusSet["名称"] ?: ""
            billData.bundle2.putString("往来单位地址", cusSet["add"])
        }
    }

    override fun onDataLoaded(data: OrderInfo, isNewOrder: Boolean) {
        super.onDataLoaded(data, isNewOrder)
        // The first sub item with Former_Type ≥ 0 decides: 3 maps to 1, and 1 or 6 map to 2. Any
        // other value, or no such item, leaves bussType unchanged.
        val bussType = when (data.subItems.firstOrNull { CommonUtils.toInt(it["Former_Type"]) >= 0 }?.let { CommonUtils.toInt(it["Former_Type"]) }
            ?: -1) {
            3 -> 1
            1, 6 -> 2
            else -> -1
        }
        if (bussType != -1) {
            billData.bussType = bussType
        }
    }
}
