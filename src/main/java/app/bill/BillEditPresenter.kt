package app.bill

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import api.bindToLife
import app.calc.BillSubmitter
import app.calc.DecimalParser
import app.printer.BluetoothQRCodeBuilder
import com.fensatra.t1fxzyb.activity.BluetoothMain
import io.reactivex.functions.Consumer
import java.math.BigDecimal
import unnamed.formatDouble
import utils.BillUtils
import utils.CommonUtils
import utils.ConfigLoader
import utils.DialogUtils
import utils.PreferenceHelper

/**
 * Presenter for editing a bill: one master view and one goods-list view, with this presenter
 * acting as the value listener for both.
 */
class BillEditPresenter(
    billData: BillData, masterView: BillItemSource2, goodsList: BillListContract<GoodsItem, ValueListener>
) : BillPresenterBase<ValueListener, BillItemSource2, BillListContract<GoodsItem, ValueListener>>(billData, masterView, arrayOf(goodsList)), ValueListener {
    init {
        masterView.setPresenter(this)
        goodsList.setPresenter(this)
    }

    /**
     * Request code 1024 is used for both the enable-Bluetooth prompt and the printer picker. An OK
     * result re-enters this method, which then moves on to the next step.
     */
    private fun printByBluetooth() {
        val mac = ctx()?.let { PreferenceHelper.getUserValue(it, "default_print", "") }
        if (BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.getDefaultAdapter().isEnabled) {
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            getFragment(0).startActivityForResult(intent, 1024)
            return
        }
        // With no valid saved printer address, the bill bundle is stashed in
        // BillUtils.pendingBundle, flagged as barcode, so the picker screen can print it.
        if (mac.isNullOrEmpty() || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            val intent = Intent(mainView.ctx, BluetoothMain::class.java)
            val bundle = billData.bundle
            bundle.putBoolean("barcode", true)
            BillUtils.pendingBundle = bundle
            getFragment(0).startActivityForResult(intent, 1024)
        } else {
            val context = ctx() ?: return
            BluetoothQRCodeBuilder(context, mac).setBundle(billData.bundle).setContext(context)
                .subscribe(Consumer {
                    if (it) {
                        DialogUtils.showToast(ctx(), "打印成功")
                        exitBillNow()
                    } else {
                        DialogUtils.showToast(ctx(), "打印失败,请重新编辑打印")
                        exitBill()
                    }
                }, Consumer {
                    DialogUtils.showToast(ctx(), "打印失败${it?.message},请重新编辑打印")
                    exitBill()
                }).bindToLife(getFragment(0).lifecycle)
        }
    }

    /**
     * Only a draft save with the book's barcode flag on goes to printing instead of the normal
     * save.
     */
    override fun handleSave(clear: Boolean) {
        if (submitter.getSubmitMode() == BillSubmitter.SubmitMode.DRAFT) {
            val isBarcode = ctx()?.let { PreferenceHelper.getBookValue(it, 0, "barcode", false) } ?: false
            if (isBarcode) {
                printByBluetooth()
                return
            }
        }
        super.handleSave(clear)
    }

    override fun dismissDialogs() {
        super.dismissDialogs()
        // On a positive partner id, order-linked items (limit >= 0 and order > 0) lose their
        // source-bill keys before details are reset.
        billData.addAfter("partnerid") { _, i ->
            if (i > 0) {
                val hasItem = billData.items.any { it.limit >= 0 && it.order > 0 }
                if (hasItem) {
                    clearBillKeys(0, arrayOf("List_ID", "Bill_ID", "源单据编号"))
                    resetDetail()
                }
                setPrintPending()
            }
        }
        billData.addAfter("dayOfBill") { _, _ ->
            updateOrderDate()
        }
    }

    override fun searchQRCode(code: String, warehouseId: Int, callback: Runnable?) {
        if (permiss["必须使用订单进货"] as Boolean) {
            DialogUtils.showToast(ctx(), "系统设置为必须使用订单进货")
            return
        }
        super.searchQRCode(code, warehouseId, callback)
    }

    /**
     * Spreads total over items in proportion to their amount. Example: total 10 over amounts 100
     * and 200 gives dp 1/30, so the shares are about 3.33 and 6.67.
     */
    override fun update(total: Double, isFreight: Boolean, isCurMoney: Boolean) {
        val result =
            if (getList(0).isNotEmpty()) {
                if (isCurMoney) {
                    mapOf("number" to BigDecimal(getList(0).sumOf { it.basePrice * it.count }.toString()))
                } else orderCache?.calculateTotals(0) ?: mapOf()
            } else mapOf()
        if (result.isEmpty()) return
        val totalMoney = if (isCurMoney) {
            result["number"] as? BigDecimal ?: return
        } else {
            (result["totaldismoney"] as? BigDecimal ?: return).add(result["gifsmoney"] as BigDecimal?)
        }
        val deleteZero = permiss["选赠品时将单价和金额清零"] as Boolean
        // first holds items excluded from the split; second holds the items that receive a share.
        val mutableList = getList(0).partition {
            (deleteZero && it.isGroupHead) || it.goodsAttribute == 1
        }
        val dv = if (isCurMoney) {
            mutableList.first.fold(totalMoney.toDouble()) { acc, goods ->
                goods.setAccruedCost(0.0)
                goods.setFreightTax(0.0)
                acc - goods.basePrice * goods.count
            }
        } else mutableList.first.fold(totalMoney.toDouble()) { acc, goods ->
            acc - goods.discountedAmount
        }
        // Guards the division below. If excluded items use up the whole amount, nothing is spread.
        if (dv == 0.0) return
        val dp = total / dv
        var error = false
        val dv1 = mutableList.second.fold(0.0) { acc, goods ->
                val value = (
                    if (isCurMoney) goods.basePrice * dp * goods.count
                    else goods.discountedAmount * dp
                ).formatDouble().toDouble()
                // A share that fails this check is left unchanged and is not added to dv1.
                if (if (isFreight) value < goods.unitPrice else value > goods.quantity) {
                    error = true
                    DialogUtils.showToast(ctx(), "${goods.remark}分摊后运费税金大于应计成本费用,请检查商品录入信息或手动录入")
                    return@fold acc
                }
                if (isFreight) {
                    goods.setAccruedCost(value)
                    acc + goods.quantity
                } else {
                    goods.setFreightTax(value)
                    acc + goods.unitPrice
                }
            }
        // Whatever total - dv1 leaves over, from rounding or skipped items, is added to the first
        // receiving item.
        val item = mutableList.second.firstOrNull() ?: return
        if (isFreight) item.setAccruedCost(item.quantity + (total - dv1))
        else item.setFreightTax(item.unitPrice + (total - dv1))
        billData.printBill()
        if (error) setItemValue(null, 0)
    }

    override fun onItemChanged(index: Int, goods: GoodsItem) {
        super.onItemChanged(index, goods)
        resetDetail()
    }

    override fun showMessage(key: String) {
        super.showMessage(key)
        when (key) {
            "orderdate" -> {
                billData.addAfter("orderdate") { _, _ ->
                    updateOrderDate()
                }
            }
        }
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, fetchMoneyType: Int, extraData: Bundle): Boolean {
        if (resultCode == Activity.RESULT_OK) {
            when {
                DecimalParser.isRequestCode(requestCode, 1024) -> {
                    printByBluetooth()
                    return true
                }
            }
        } else if (resultCode == 1) {
            val item = CommonUtils.toInt(extraData.getString("往来单位ID"))
            if (item != billData.payMode) {
                val hasItem = billData.items.any { it.limit >= 0 && it.order > 0 }
                if (hasItem) {
                    DialogUtils.showMessageDialog(ctx(), "往来单位发生改变，是否清除调单信息并更改?") { _, _ ->
                        clearBillKeys(0, arrayOf("List_ID", "Bill_ID", "源单据编号"))
                        resetDetail()
                        super.handleActivityResult(
                            requestCode,
                            resultCode,
                            fetchMoneyType,
                            extraData
                        )
                    }
                    return true
                }
            }
            super.handleActivityResult(requestCode, resultCode, fetchMoneyType, extraData)
            if (requestCode == 0) {
                // The settlement unit is kept when feeMode > 0 and flag 256 is not set.
                if (billData.feeMode > 0 && !billData.hasFlag(256)) return true
                billData.costsettleid = CommonUtils.toInt(extraData.getString("结算单位ID"))
                billData.costsettle = extraData.getString("结算单位名称", "")
            }
            return true
        }
        return super.handleActivityResult(requestCode, resultCode, fetchMoneyType, extraData)
    }

    override fun fillResultItem(item: GoodsItem, resultItem: MutableMap<String, String>, role: Int) {
        // The config value selects the remark field that stores the price-source type. Zero or
        // less skips it.
        val priceSource: Int = CommonUtils.toInt(ConfigLoader.getNumericValues()["将进货单、销售单的价格提取来源存入到" + billData.orderType])
        if (priceSource > 0) item.put("备注${priceSource}", resultItem["取价类型"] ?: "")
        super.fillResultItem(item, resultItem, role)
    }

}
