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
        masterView.presenter = this
        goodsList.presenter = this
    }

    override fun fillList(
        list: List<GoodsItem>,
        any: Boolean,
        always: Boolean
    ) {
        // The caller's third flag is ignored; it is true only when unitCount is 4.
        super.fillList(list, any, billData.unitCount == 4)
    }

    override fun applyPricing(
        list: List<GoodsItem>,
        isPurchase: Boolean,
        isReturn: Boolean
    ) {

        list.forEach {
            // The price source depends on unitCount. 0 uses cost price, 4 uses cost only for
            // new-batch rows, 5 uses discounted price, and any other value uses tax-inclusive
            // price.
            it.unitPrice = when (billData.unitCount) {
                0 -> CommonUtils.parse(it.get("成本单价")).toDouble()
                4 -> if (it.containsKey("新增批次")) {
                    CommonUtils.parse(it.get("成本单价")).toDouble()
                } else {
                    it.taxInclusivePrice
                }
                5 -> it.discountedPrice
                else -> it.taxInclusivePrice
            }
        }
        if (billData.unitCount == 4) {
            list.filter(GoodsItem::isBatchGiftFlag).forEach { it.isGift = true }
        }
        if (billData.unitCount != 136) {
            // 选择赠品时将单价和金额清零
            val clearGiftPriceAndAmount =
                permiss["选赠品时将单价和金额清零"]
            if (clearGiftPriceAndAmount) {
                // This runs after the assignment above so the zero survives. It is skipped when
                // unitCount is 136.
                list.filter(GoodsItem::isGroupHead).forEach { it.unitPrice = .0 }
            }
        }

        // Base pricing runs last, on the adjusted prices.
        super.applyPricing(list, isPurchase, isReturn)
    }

    override fun dismissDialogs() {
        super.dismissDialogs()
        billData.clearAfter("storeid")
        // Clearing first keeps a single storeid listener, so repeated dismissals do not stack
        // selectStore calls.
        billData.addAfter("storeid") { _, i1 -> if (i1 > 0) selectStore(0) }
    }

    override fun applyDefaults(defaultList: List<Map<String, String>>) {
        super.applyDefaults(defaultList)
        val defaultId =
            if (permiss["进货立账方式"]) defaultList[3] else defaultList[2]
        billData.bussType = if (permiss["销售立账方式"]
            && !permiss["进货立账方式"]) 4 else 3
        val id = CommonUtils.toInt(defaultId["基本信息ID"])
        // The partner is replaced only for a positive id that differs from payMode.
        if (id > 0 && id != billData.payMode) {
            billData.partnerid = id
            billData.partner = defaultId["名称"] ?: ""
            billData.bundle2.putString("往来单位地址", defaultId["add"])
        }
    }
}
