/*
 * Drives a bill whose member card data and printed points need handling beyond the shared
 * presenter. It registers itself with both views on creation. After each data change it fills or
 * clears member card fields. Before printing it asks a points submitter for the points earned, and
 * both of the submitter's results go on to printing. When a picker returns with result code 1 and
 * request code 0, it copies the chosen settlement unit into the bill.
 */
package app.bill

import android.os.Bundle
import utils.CommonUtils
import utils.DialogUtils
import utils.PointsOrderSubmitter

@Suppress("CanBeParameter", "MemberVisibilityCanBePrivate")
class BillPresenter4(billData: BillData, masterView: BillFieldsView, goodsList: BillMasterView) :
    BillPresenterBase<BillSettingsView, BillFieldsView, BillMasterView>(billData, masterView, goodsList), BillSettingsView {
    /**
     * Both views must hold this presenter before any callback from them can reach it.
     */
    init {
        masterView.setPresenter(this)
        goodsList.setPresenter(this)
    }

    /**
     * The identity check (===) means the card logic on billData's bundle runs only when the
     * changed object is this presenter's own bill. Other data only gets its card applied when it
     * has a card number. For example, memberCardNo "A12,B34" on billData applies only "A12", while
     * on other data the whole string is passed. The final setItemValue(null, 0) runs on every
     * path.
     */
    override fun onDataChanged(data: OrderInfo, forceFill: Boolean) {
        super.onDataChanged(data, forceFill)
        //选择会员卡后填充会员卡信息
        if (data === this.billData && CommonUtils.toInt(billData.getBundle2().getString("会员卡ID")) > 0) {
            if (billData.hasPositiveCount())//正向单据，如果选择了会员卡，需要把这些内容填充到订单中
                applyMemberCard(billData.memberCardNo.split(",").first(), billData)
            else { //反向单据
                // A reverse bill keeps its card only for order types 4 or 1, only when the bundle
                // holds the 库房1 key, and only when that permission is exactly true. A missing
                // permission counts as false.
                if ((billData.orderType == 4 || billData.orderType == 1) && billData.getBundle2().containsKey("库房1") && permissions["单据复制时同时复制会员卡信息"] == true)
                    applyMemberCard(billData.memberCardNo.split(",").first(), billData)//如果复制转单据时自动填充会员卡信息的选项被选取，则如此
                else {
                    // Otherwise every listed card, holder and delivery field is cleared, and the
                    // card number is emptied so that later passes skip the card logic.
                    clearBillFields(*arrayOf("会员卡ID", "memcardno", "会员卡", "持卡人", "送货联系人", "deliveryman", "deliveryadd", "会员名称", "余额", "可用积分", "本单积分", "储值卡支付", "累计应收", "会员卡名称", "储值余额", "送货地址"))
                    billData.setMemcardno("")
                }
            }
        } else if (data.memberCardNo.length > 0) {
            applyMemberCard(data.memberCardNo, data)
        }
        setItemValue(null, 0)
    }

    override fun resetBill() {
        super.resetBill()
        // After the reset the totals of list 0 are shown again.
        selectItem(null, 0)
    }

    /**
     * Card details and items are set before submit(). Success stores the points as a string, so
     * 12.5 becomes "12.5", and then prints. An error shows a toast and still prints, so a failed
     * points query never blocks printing.
     */
    override fun printBill() {
        val submitter: PointsOrderSubmitter<GoodsItem> = object : PointsOrderSubmitter<GoodsItem>(context) {
            override fun onPointsResult(points: Double) {
                billData.getBundle2().putString("本单积分", points.toString())
                checkAndPrint(false)
            }

            override fun onError(info: String) {
                DialogUtils.showToast(context, info)
                checkAndPrint(false)
            }
        }
        with(submitter) {
            setMemberCard(HashMap<String, Any>().apply {
                put("memcardno", billData.memberCardNo)
                put("preferential", billData.amount)
                put("pointmoney", billData.costPrice)
                put("orderdate", billData.barcode)
                put("ordertypeid", billData.orderType)
            })
            setItems(billData.subItems)
            submit()
        }
    }

    /**
     * Any result code other than 1, and any request code other than 0, goes straight to the base
     * class.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, flags: Int, extraData: Bundle): Boolean {
        if (resultCode != 1)
            return super.handleActivityResult(requestCode, resultCode, flags, extraData)
        else
            when (requestCode) {
                0 -> {
                    // If flag2 is positive and hasFlag(256) is false, the base result is returned
                    // as is. Otherwise the base runs first and the settlement ID and name from the
                    // extras then override what it set. The method returns true whatever the base
                    // returned.
                    if (billData.flag2 > 0 && !billData.hasFlag(256))
                        return super.handleActivityResult(requestCode, resultCode, flags, extraData)
                    super.handleActivityResult(requestCode, resultCode, flags, extraData)
                    billData.setCostsettleid(CommonUtils.toInt(extraData.getString("结算单位ID")))
                    billData.setCostsettle(extraData.getString("结算单位名称", ""))
                    return true
                }

                else -> return super.handleActivityResult(requestCode, resultCode, flags, extraData)
            }
    }
}
