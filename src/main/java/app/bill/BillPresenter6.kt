/*
 * Wires the master and goods views to this presenter and sets unit prices by billData.unitCount
 * before base pricing runs. It also re-registers a storeid listener whenever dialogs are
 * dismissed, and it picks the default partner and business type from the default list.
 */
package app.bill

import utils.CommonUtils

class BillPresenter6(
    billData: BillData,
    masterView: GoodsListView2,
    goodsList: GoodsDetailView,
) : BillPresenterBase<BillView4, GoodsListView2, GoodsDetailView>(
    billData, masterView,
    goodsList
), BillView4 {

    init {
        masterView.setPresenter(this)
        goodsList.setPresenter(this)
    }

    override fun fillList(
        list: List<GoodsItem>,
        any: Boolean,
        always: Boolean
    ) {
        // The caller's third flag is ignored and replaced by unitCount == 4.
        super.fillList(list, any, billData.unitCount == 4)
    }

    override fun applyPricing(
        list: List<GoodsItem>,
        isPurchase: Boolean,
        isReturn: Boolean
    ) {

        list.forEach {
            // For example, 0 uses 成本单价, and 4 uses 成本单价 only when 新增批次 is present, otherwise 含税单价.
            // 5 uses 折后单价, and any other count uses 含税单价.
            it.unitPrice = when (billData.unitCount) {
                0 -> CommonUtils.parse(it.get("成本单价")).toDouble()
                4 -> if (it.containsKey("新增批次")) {
                    CommonUtils.parse(it.get("成本单价")).toDouble()
                } else {
                    it.含税单价
                }
                5 -> it.折后单价
                else -> it.含税单价
            }
        }
        // Runs before the zeroing below, so with that permission batch gifts also get price 0.
        if (billData.unitCount == 4) {
            list.filter { it.批次赠送标识 }.forEach { it.赠品 = true }
        }
        if (billData.unitCount != 136) {
            // 选择赠品时将单价和金额清零
            val clearGiftPriceAndAmount =
                permissions["选赠品时将单价和金额清零"] == true
            if (clearGiftPriceAndAmount) {
                list.filter(GoodsItem::isGift).forEach { it.unitPrice = .0 }
            }
        }

        super.applyPricing(list, isPurchase, isReturn)
    }

    override fun dismissDialogs() {
        super.dismissDialogs()
        billData.clearAfter("storeid")
        // Clearing first keeps a single storeid listener, so repeated dismissals do not stack
        // repricing calls.
        billData.addAfter("storeid") { _: Int?, i1: Int -> if (i1 > 0) updatePrice(0) }
    }

    override fun onDefaultListLoaded(defaultList: List<Map<String, String>>) {
        super.onDefaultListLoaded(defaultList)
        // Needs at least three entries, or four with 进货立账方式. The type is 4 only with 销售立账方式 set
        // and 进货立账方式 not set.
        val defaultId =
            if (permissions["进货立账方式"] == true) defaultList[3] else defaultList[2]
        billData.setBussType(if (permissions["销售立账方式"] == true
            && permissions["进货立账方式"] != true) 4 else 3)
        val id = CommonUtils.toInt(defaultId["基本信息ID"])
        // Replaced only for a positive id that differs from payMode; a missing name becomes empty.
        if (id > 0 && id != billData.payMode) {
            billData.setPartnerid(id)
            billData.setPartner(defaultId["名称"] ?: "")
            billData.getBundle2().putString("往来单位地址", defaultId["add"])
        }
    }
}
