/*
 * Presenter for editing a bill that registers itself with the master view and the goods list, then
 * adds special handling on top of the base presenter. Saving a draft in barcode mode prints over
 * Bluetooth instead of saving. Printing may first ask to enable Bluetooth or to pick a printer,
 * and an OK result under request code 1024 starts printing again. Partner changes clear linked
 * source-order fields and refresh prices. update spreads a total over goods rows in proportion to
 * a per-row weight and puts the rounding remainder on the first receiving row.
 */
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

class BillEditPresenter(
    billData: BillData, masterView: BillItemSource2, goodsList: BillListContract<GoodsItem, ValueListener>
) : BillPresenterBase<ValueListener, BillItemSource2, BillListContract<GoodsItem, ValueListener>>(billData, masterView, goodsList), ValueListener {
    init {
        // Both views send their callbacks to this presenter through ValueListener, so registration
        // happens at construction.
        masterView.setPresenter(this)
        goodsList.setPresenter(this)
    }

    private fun printByBluetooth() {
        // Null when the context is gone and empty when no default printer was saved; both cases
        // lead to the printer picker below.
        val mac = context?.let { PreferenceHelper.getUserValue(it, "default_print", "") }
        // With no usable adapter, ask the user to enable Bluetooth; an OK result under 1024 calls
        // printByBluetooth again from handleActivityResult.
        if (BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.getDefaultAdapter().isEnabled) {
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            getFragment2(0).startActivityForResult(intent, 1024)
            return
        }
        // The picker reads the bill bundle from BillUtils.pendingBundle, marked with barcode=true,
        // and its OK result retries printing under the same request code.
        if (mac.isNullOrEmpty() || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            val intent = Intent(context, BluetoothMain::class.java)
            val bundle = billData.bundle
            bundle.putBoolean("barcode", true)
            BillUtils.pendingBundle = bundle
            getFragment2(0).startActivityForResult(intent, 1024)
        } else {
            val context = context ?: return
            BluetoothQRCodeBuilder(context, mac).setBundle(billData.bundle).setContext(context)
                .subscribe(Consumer {
                    // A successful print leaves through exitBillNow, while a failure or error
                    // leaves through exitBill.
                    if (it) {
                        DialogUtils.showToast(context, "打印成功")
                        exitBillNow()
                    } else {
                        DialogUtils.showToast(context, "打印失败,请重新编辑打印")
                        exitBill()
                    }
                }, Consumer {
                    DialogUtils.showToast(context, "打印失败${it?.message},请重新编辑打印")
                    exitBill()
                }).bindToLife(getFragment2(0).lifecycle)
        }
    }

    override fun handleSave(clear: Boolean) {
        // Only drafts whose book has the barcode preference are printed; every other case saves
        // through the base presenter.
        if (submitter.getSubmitMode() == BillSubmitter.SubmitMode.DRAFT) {
            val isBarcode = context?.let { PreferenceHelper.getBookValue(it, 0, "barcode", false) } ?: false
            if (isBarcode) {
                printByBluetooth()
                return
            }
        }
        super.handleSave(clear)
    }

    override fun dismissDialogs() {
        super.dismissDialogs()
        // When the partner id becomes positive and any sub item is linked to a source order (limit
        // >= 0 and order > 0), the link fields are removed and item values reset; prices are
        // refreshed either way.
        billData.addAfter<Int>("partnerid") { _, i ->
            if (i > 0) {
                val hasItem = billData.subItems.any { it.limit >= 0 && it.order > 0 }
                if (hasItem) {
                    removeFields(0, "List_ID", "Bill_ID", "源单据编号")
                    setItemValue(null, 0)
                }
                updatePrice(0)
            }
        }
        billData.addAfter<Any?>("dayOfBill") { _, _ ->
            updateOrderDate()
        }
    }

    override fun searchQRCode(code: String, warehouseId: Int, callback: Runnable?) {
        if (permissions["必须使用订单进货"] == true) {
            DialogUtils.showToast(context, "系统设置为必须使用订单进货")
            return
        }
        super.searchQRCode(code, warehouseId, callback)
    }

    override fun update(total: Double, isFreight: Boolean, isCurMoney: Boolean) {
        // In current-money mode the weight is 换算率 × 数量 summed into "number"; otherwise the totals
        // come from draftStore. No items means nothing to spread.
        val result =
            if (getItems(0).isNotEmpty()) {
                if (isCurMoney) {
                    mapOf("number" to BigDecimal(getItems(0).sumOf { it.换算率 * it.数量 }.toString()))
                } else draftStore?.calculateTotals(0) ?: mapOf()
            } else mapOf()
        if (result.isEmpty()) return
        val totalMoney = if (isCurMoney) {
            result["number"] as? BigDecimal ?: return
        } else {
            (result["totaldismoney"] as? BigDecimal ?: return).add(result["gifsmoney"] as BigDecimal?)
        }
        val deleteZero = permissions["选赠品时将单价和金额清零"] == true
        // first holds rows excluded from the split (gifts when deleteZero is set, or 商品属性 == 1);
        // second holds rows that receive a share.
        val mutableList = getItems(0).partition {
            (deleteZero && it.isGift) || it.商品属性 == 1
        }
        // dv is the total weight minus the excluded rows. In current-money mode the excluded rows
        // also have both cost fields zeroed.
        val dv = if (isCurMoney) {
            mutableList.first.fold(totalMoney.toDouble()) { acc, goods ->
                goods.应计成本费用 = 0.0
                goods.运费税金 = 0.0
                acc - goods.换算率 * goods.数量
            }
        } else mutableList.first.fold(totalMoney.toDouble()) { acc, goods ->
            acc - goods.折后金额
        }
        // Returning here prevents a division by zero for dp.
        if (dv == 0.0) return
        // Example: total 30 and dv 300 give dp 0.1, so a row with 折后金额 120 gets 12.0.
        val dp = total / dv
        var error = false
        val dv1 = mutableList.second.fold(0.0) { acc, goods ->
                val value = formatDouble(
                    if (isCurMoney) goods.换算率 * dp * goods.数量
                    else goods.折后金额 * dp
                ).toDouble()
                // A row that fails the bound keeps its old value and adds nothing to dv1, so its
                // share ends up in the remainder.
                if (if (isFreight) value < goods.运费税金 else value > goods.应计成本费用) {
                    error = true
                    DialogUtils.showToast(context, "${goods.remark}分摊后运费税金大于应计成本费用,请检查商品录入信息或手动录入")
                    return@fold acc
                }
                if (isFreight) {
                    goods.应计成本费用 = value
                    acc + goods.应计成本费用
                } else {
                    goods.运费税金 = value
                    acc + goods.运费税金
                }
            }
        val item = mutableList.second.firstOrNull() ?: return
        // The remainder total − dv1 goes to the first receiving row so the shares add up to total.
        // For example, if the shares sum to 9.99 of 10, that row gets +0.01.
        if (isFreight) item.应计成本费用 = item.应计成本费用 + (total - dv1)
        else item.运费税金 = item.运费税金 + (total - dv1)
        billData.printBill()
        if (error) setItemValue(null, 0)
    }

    override fun onItemChanged(goods: GoodsItem, index: Int) {
        super.onItemChanged(goods, index)
        // Any item change resets item values through setItemValue(null, 0).
        setItemValue(null, 0)
    }

    override fun showMessage(key: String) {
        super.showMessage(key)
        when (key) {
            "orderdate" -> {
                // The order-date hook is only registered once the "orderdate" message has been
                // shown.
                billData.addAfter<Any?>("orderdate") { _, _ ->
                    updateOrderDate()
                }
            }
        }
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, fetchMoneyType: Int, extraData: Bundle): Boolean {
        if (resultCode == Activity.RESULT_OK) {
            when {
                requestCode == 1024 -> {
                    printByBluetooth()
                    return true
                }
            }
        } else if (resultCode == 1) {
            val item = CommonUtils.toInt(extraData.getString("往来单位ID"))
            if (item != billData.payMode) {
                val hasItem = billData.subItems.any { it.limit >= 0 && it.order > 0 }
                if (hasItem) {
                    // Base handling and settlement run only if the user confirms, but the method
                    // returns true at once.
                    DialogUtils.showMessageDialog(context, "往来单位发生改变，是否清除调单信息并更改?") { _, _ ->
                        removeFields(0, "List_ID", "Bill_ID", "源单据编号")
                        setItemValue(null, 0)
                        super.handleActivityResult(
                            requestCode,
                            resultCode,
                            fetchMoneyType,
                            extraData
                        )
                        takeSettlement(requestCode, extraData)
                    }
                    return true
                }
            }
            super.handleActivityResult(requestCode, resultCode, fetchMoneyType, extraData)
            takeSettlement(requestCode, extraData)
            return true
        }
        return super.handleActivityResult(requestCode, resultCode, fetchMoneyType, extraData)
    }

    /**
     * A partner picked with request code 0 also becomes the settlement unit, except when
     * feeMode > 0 and flag 256 is not set, which keep the settlement unit.
     */
    private fun takeSettlement(requestCode: Int, extraData: Bundle) {
        if (requestCode != 0 || billData.flag2 > 0 && !billData.hasFlag(256)) return
        billData.setCostsettleid(CommonUtils.toInt(extraData.getString("结算单位ID")))
        billData.setCostsettle(extraData.getString("结算单位名称", ""))
    }

    override fun fillResultItem(item: GoodsItem, resultItem: Map<String, String>, role: Int) {
        // The config key depends on orderType. Example: a value of 3 stores the price-source type
        // in "备注3" before the base fill.
        val priceSource: Int = CommonUtils.toInt(ConfigLoader.getNumericValues()["将进货单、销售单的价格提取来源存入到" + billData.orderType])
        if (priceSource > 0) item.put("备注${priceSource}", resultItem["取价类型"] ?: "")
        super.fillResultItem(item, resultItem, role)
    }

}
