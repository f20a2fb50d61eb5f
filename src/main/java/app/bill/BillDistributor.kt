/*
 * Spreads a bill-level amount over the lines of item list 0 and copies values returned from
 * another screen into billData. Construction registers this object as presenter with both views.
 * handleActivityResult acts only for group 0 with resultCode 1. onDefaultListLoaded may set the
 * partner from the fourth default entry. onTotalChanged splits a total by quantity or by
 * discounted amount and writes each share into one of two cost fields.
 */
package app.bill

import android.os.Bundle
import unnamed.formatDouble
import utils.CommonUtils
import utils.DialogUtils
import java.math.BigDecimal

class BillDistributor(billData: BillData, masterView: BillContract, goodsList: BillObserver) :
    BillPresenterBase<BillTotalListener, BillContract, BillObserver>(
        billData,
        masterView,
        goodsList
    ), BillTotalListener {

    init {
        masterView.setPresenter(this)
        goodsList.setPresenter(this)
    }

    override fun handleActivityResult(
        group: Int,
        resultCode: Int,
        requestCode: Int,
        extraData: Bundle,
    ): Boolean {
        // Any other group or result code is left to the base class, and its result is returned.
        if (resultCode != 1 || group != 0) {
            return super.handleActivityResult(group, resultCode, requestCode, extraData)
        }
        super.handleActivityResult(group, resultCode, requestCode, extraData)
        // Net prior balance is 此前应付 minus 此前应收; for example, 500 and 200 give 300.
        billData.setAlreadypay(CommonUtils.toBigDecimal(extraData.getString("此前应付")).subtract(
            CommonUtils.toBigDecimal(extraData.getString("此前应收"))
        ))
        billData.setAlreadyprepay(CommonUtils.toBigDecimal(extraData.getString("此前预付")))
        // The settling unit is copied only when flag2 is not positive or flag 256 is set; group is
        // always 0 at this point.
        if (group == 0 && (billData.flag2 <= 0 || billData.hasFlag(256))) {
            billData.setCostsettleid(CommonUtils.toInt(extraData.getString("结算单位ID")))
            billData.setCostsettle(extraData.getString("结算单位名称", ""))
        }
        return true
    }

    override fun onDefaultListLoaded(defaultList: List<Map<String, String>>) {
        super.onDefaultListLoaded(defaultList)
        // Needs at least four entries. The return exits onDefaultListLoaded, so non-positive IDs and
        // IDs equal to the pay mode leave the partner untouched.
        defaultList[3].apply {
            val partnerId = CommonUtils.toInt(get("基本信息ID"))
            if (partnerId <= 0 || partnerId == billData.payMode) {
                return
            }
            billData.setPartnerid(partnerId)
            billData.setPartner(get("名称") ?: "")
            billData.getBundle2().putString("往来单位地址", get("add"))
        }
    }

    override fun onTotalChanged(total: Double, isUpper: Boolean, byTotal: Boolean) {
        val values = if (getItems(0).isNotEmpty()) {
            if (byTotal) {
                var number = 0.0
                for (goods in getItems(0)) {
                    number += goods.换算率 * goods.数量
                }
                mapOf("number" to number.toString().toBigDecimal())
            } else {
                draftStore?.calculateTotals(0) ?: emptyMap()
            }
        } else {
            emptyMap()
        }
        if (values.isEmpty())
            return
        val theSum: BigDecimal
        if (byTotal) {
            // With byTotal, each line is weighed by 换算率 times 数量. Otherwise the weights are
            // discounted amounts, and the base is totaldismoney plus gifsmoney from
            // calculateTotals.
            theSum = values["number"] ?: return
        } else {
            val totalDisMoney = values["totaldismoney"] ?: return
            theSum = totalDisMoney.add(values["gifsmoney"]) ?: return
        }
        val groupBoolean: Boolean =
            permissions["选赠品时将单价和金额清零"] == true
        // A line counts as a gift when 商品属性 is 1, or when it is marked isGift and the permission
        // is on; gifts get no share.
        val (giftList, itemList) = getItems(0).partition { goods ->
            (groupBoolean && goods.isGift) || goods.商品属性 == 1
        }
        val sum = if (byTotal) {
            var remaining = theSum.toDouble()
            for (goodsItem in giftList) {
                // In byTotal mode, gift lines have both cost fields zeroed and their weight taken
                // out of the base.
                goodsItem.应计成本费用 = 0.0
                goodsItem.运费税金 = 0.0
                remaining -= (goodsItem.换算率 * goodsItem.数量)
            }
            remaining
        } else {
            var remaining = theSum.toDouble()
            for (goodsItem in giftList) {
                remaining -= goodsItem.折后金额
            }
            remaining
        }
        // A zero base would make the rate infinite or NaN, so nothing is distributed.
        if (sum == 0.0) return
        var duplicate = 0.0
        // For example, with byTotal, total 100 and two lines weighing 3 and 1 give rate 25 and
        // shares of 75 and 25.
        val addMoney = total / sum
        var isValid = false
        for (item in itemList) {
            val share = if (byTotal)
                (item.换算率 * addMoney * item.数量)
            else item.折后金额 * addMoney
            val distributed = formatDouble(share).toDouble()
            // isUpper writes 应计成本费用, otherwise 运费税金. A line failing its check gets a toast, keeps
            // its values and is not added to duplicate.
            if (if (isUpper) distributed < item.运费税金 else distributed > item.应计成本费用) {
                DialogUtils.showToast(
                    context,
                    "${item.remark}分摊后运费税金大于应计成本费用,请检查商品录入信息或手动录入"
                )
                isValid = true
                continue
            }
            if (isUpper) {
                item.应计成本费用 = distributed
                duplicate += item.应计成本费用
            } else {
                item.运费税金 = distributed
                duplicate += item.运费税金
            }
        }
        // 消除误差
        val good = itemList.lastOrNull() ?: return
        if (isUpper) {
            good.应计成本费用 += (total - duplicate)
        } else {
            good.运费税金 += (total - duplicate)
        }
        billData.printBill()
        // setItemValue is called with null for list 0 only when some line was skipped.
        if (isValid) setItemValue(null, 0)
    }
}
