package app.bill

import android.os.Bundle
import unnamed.format
import utils.CommonUtils
import utils.DialogUtils
import java.math.BigDecimal

class BillDistributor(billData: BillData, masterView: BillContract, goodsList: BillObserver) :
    BillPresenterBase<BillTotalListener, BillContract, BillObserver>(
        billData,
        masterView,
        arrayOf(goodsList)
    ), BillTotalListener {

    init {
        masterView.setBillListener(this)
        goodsList.setBillListener(this)
    }

    override fun handleActivityResult(
        group: Int,
        resultCode: Int,
        requestCode: Int,
        extraData: Bundle,
    ): Boolean {
        // Only group 0 with result code 1 is handled here. Anything else returns super's answer
        // unchanged; otherwise super still runs, but true is returned.
        if (resultCode != 1 || group != 0) {
            return super.handleActivityResult(group, resultCode, requestCode, extraData)
        }
        super.handleActivityResult(group, resultCode, requestCode, extraData)
        // The prior balance is payable minus receivable: 100 payable and 30 receivable give 70.
        mBillData.alreadypay = CommonUtils.toBigDecimal(extraData.getString("此前应付")).subtract(
            CommonUtils.toBigDecimal(extraData.getString("此前应收"))
        )
        mBillData.alreadyprepay = CommonUtils.toBigDecimal(extraData.getString("此前预付"))
        // The settlement unit is replaced only when flag2 is not positive or flag 256 is set.
        if (group == 0 && (mBillData.flag2 <= 0 || mBillData.hasFlag(256))) {
            mBillData.costsettleid = CommonUtils.toInt(extraData.getString("结算单位ID"))
            mBillData.costsettle = extraData.getString("结算单位名称", "")
        }
        return true
    }

    override fun applyDefaultList(defaultList: List<Map<String, String>>) {
        super.applyDefaultList(defaultList)
        // Needs at least four entries. The return exits applyDefaultList, so non-positive IDs and
        // IDs equal to the pay mode leave the partner untouched.
        defaultList[3].apply {
            val partnerId = CommonUtils.toInt(get("基本信息ID"))
            if (partnerId <= 0 || partnerId == mBillData.getPayMode()) {
                return
            }
            mBillData.partnerid = partnerId
            mBillData.setPartner(get("名称") ?: "")
            mBillData.bundle2.putString("往来单位地址", get("add"))
        }
    }

    /**
     * Spreads total over the non-gift lines in proportion to their amount. It writes accruedCost
     * when isUpper and freightTax otherwise.
     */
    override fun onTotalChanged(total: Double, isUpper: Boolean, byTotal: Boolean) {
        val values = if (getItems2(0).isNotEmpty()) {
            if (byTotal) {
                var number = 0.0
                for (goods in getItems2(0)) {
                    number += goods.grosum * goods.discount
                }
                mapOf("number" to number.toString().toBigDecimal())
            } else {
                getDraftStore()?.calculateTotals(0) ?: emptyMap()
            }
        } else {
            emptyMap()
        }
        if (values.isEmpty())
            return
        val theSum: BigDecimal
        if (byTotal) {
            theSum = values["number"] ?: return
        } else {
            val totalDisMoney = values["totaldismoney"] ?: return
            theSum = totalDisMoney.add(values["gifsmoney"]) ?: return
        }
        val groupBoolean: Boolean =
            getPermissions()["选赠品时将单价和金额清零"] as Boolean
        val (giftList, itemList) = getItems2(0).partition { goods ->
            (groupBoolean && goods.isGroupHead) || goods.goodsAttribute == 1
        }
        val sum = if (byTotal) {
            var remaining = theSum.toDouble()
            for (goodsItem in giftList) {
                goodsItem.accruedCost = 0.0
                goodsItem.freightTax = 0.0
                remaining -= (goodsItem.grosum * goodsItem.discount)
            }
            remaining
        } else {
            var remaining = theSum.toDouble()
            for (goodsItem in giftList) {
                remaining -= goodsItem.discountedAmount
            }
            remaining
        }
        // A zero base would divide by zero, so nothing is distributed.
        if (sum == 0.0) return
        var duplicate = 0.0
        // For example, a total of 10 over a base of 200 gives 0.05, so a line worth 80 gets 4.
        val addMoney = total / sum
        var isValid = false
        for (item in itemList) {
            val share = if (byTotal)
                (item.grosum * addMoney * item.discount)
            else item.discountedAmount * addMoney
            val distributed = share.format().toDouble()
            // A line whose freight tax would exceed its accrued cost keeps its old value. Its
            // share then falls into the last-line correction below.
            if (if (isUpper) distributed < item.freightTax else distributed > item.accruedCost) {
                DialogUtils.showToast(
                    mMasterView.context2,
                    "${item.remark}分摊后运费税金大于应计成本费用,请检查商品录入信息或手动录入"
                )
                isValid = true
                continue
            }
            if (isUpper) {
                item.accruedCost = distributed
                duplicate += item.accruedCost
            } else {
                item.freightTax = distributed
                duplicate += item.freightTax
            }
        }
        // 消除误差
        val good = itemList.lastOrNull() ?: return
        if (isUpper) {
            good.accruedCost += (total - duplicate)
        } else {
            good.freightTax += (total - duplicate)
        }
        mBillData.printBill()
        if (isValid) setItemValue(null, 0)
    }
}
