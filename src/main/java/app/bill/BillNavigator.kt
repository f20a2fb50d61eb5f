/*
 * Launches the selection screens a bill-editing Fragment needs (units, departments, stores,
 * prices, partners, staff, trays, serial numbers) and fetches tray, available-quantity and price
 * data for a bill line. Each launcher packs fields of OrderInfo and the line's BillItemRule into
 * extras and starts its activity with request code 0, so results can't be told apart by request
 * code. A line's stock id comes from getStockId: the line's own seq wins, otherwise the bill's
 * value for the in/out direction. The fetch helpers write their results back into the GoodsItem.
 */
@file:JvmName("BillNavigator")

package app.bill

import utils.CommonUtils
import utils.BillUtils
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import api.ParamsRequestBody
import capture.DataCallback
import com.fensatra.t1fxzyb.activity.BaseApplication
import com.fensatra.t1fxzyb.activity.Customer_Manage
import com.fensatra.t1fxzyb.activity.EDchoiceActivility
import com.fensatra.t1fxzyb.activity.GoodsPriceChoose
import com.fensatra.t1fxzyb.activity.SerialNumChoose
import com.fensatra.t1fxzyb.activity.UnitChoose
import entry.SqlDataResponse
import fragments.ToolbarFragment
import utils.DialogUtils
fun Fragment.startToUnitChoice(billData: OrderInfo, item: BillItemRule, inOut: Int) {
    val intent = Intent(activity, UnitChoose::class.java)
    val bundle = Bundle()
    // && binds tighter than ||, so 2 is chosen for order type 4 with mode "手工指定", for inOut 1, or
    // for a prepay type. For example, type 4 with another mode, inOut 0 and not prepay sends
    // displayMode.
    val outOrIn = if (billData.orderType == 4 && "手工指定" == item.mode
        || inOut == 1
        ||  BillUtils.isPrepayType(billData.orderType)
    ) {
        2
    } else billData.displayMode

    bundle.putInt("goodsid", item.typeCode)
    bundle.putInt("ordertypeid", billData.orderType)
    bundle.putString("batchno", item.name)
    bundle.putString("outtime", item.label)
    bundle.putDouble("costprice", CommonUtils.toBigDecimal(item.amount).toDouble())
    bundle.putInt("outorin", outOrIn)
    // A positive item.seq wins; otherwise out-stock uses billData.quantity and in-stock uses
    // billData.index.
    bundle.putInt("storeid", if (item.seq > 0) item.seq else  if (billData.isOutStock(inOut)) billData.quantity else billData.index)
    bundle.putInt("unitid", billData.payMode)
    bundle.putInt("ss_ID", item.status)
    intent.putExtras(bundle)
    startActivityForResult(intent, 0)
}

fun Fragment.startToDepart(billData: OrderInfo) {
    val intent = Intent(context, EDchoiceActivility::class.java)
    intent.putExtra("callno", 64)
    intent.putExtra("title", "部门选择列表")
    startActivityForResult(intent, 0)
}

/**
 * The default for includeStop is computed from billData at call time: 1 for order type 1002, else
 * 0.
 */
fun Fragment.startToStockChoice(billData: OrderInfo, inOut: Int,  includeStop: Int = if (billData.orderType == 1002) 1 else 0) {
    val intent = Intent(context, EDchoiceActivility::class.java)
    intent.putExtra("callno", 62)
    intent.putExtra("title", "仓库选择列表")
    intent.putExtra("includestop", includeStop)
    intent.putExtra("inorout", inOut)
    startActivityForResult(intent, 0)
}


fun Fragment.startPriceChoice(billData: OrderInfo, item: BillItemRule) {
    val intent = Intent(activity, GoodsPriceChoose::class.java)
    val bundle = Bundle()
    bundle.putInt("s_ID", item.typeCode)
    bundle.putInt("DWID", item.precision)
    bundle.putInt("storeid", billData.index)
    bundle.putInt("partnerid", billData.quantity)
    intent.putExtras(bundle)
    startActivityForResult(intent, 0)
}

fun Fragment.startToPartner(billData: OrderInfo, custType: Int) {
    val intent = Intent(activity, Customer_Manage::class.java)
    intent.putExtra("Custchoice", true)
    intent.putExtra("title", "往来单位列表")
    intent.putExtra("custtype", custType)
    intent.putExtra("includestop", 0)
    startActivityForResult(intent, 0)
}

fun Fragment.startToStaff(includeStop:Boolean) {
    val intent = Intent(activity, EDchoiceActivility::class.java)
    intent.putExtra("callno", 63)
    intent.putExtra("title", "职员选择列表")
    intent.putExtra("includestop", if (includeStop) 1 else 0)
    startActivityForResult(intent, 0)
}

fun Fragment.startToTrayChoice(goodsId: Int, stockId: Int) {
    val intent = Intent(context, EDchoiceActivility::class.java)
    intent.putExtra("callno", 113)
    intent.putExtra("title", "货位选择列表")
    intent.putExtra("stockid", stockId)
    intent.putExtra("goodsid", goodsId)
    startActivityForResult(intent, 0)
}

/**
 * canAdd and isPick come from the item's canEdit and canDelete rules for this order type and
 * direction.
 */
fun Fragment.startToChoiceSerial(billData: OrderInfo, item: BillItemRule, inOut: Int) {
    val stockId = item.getStockId(billData, inOut)
    val intent = Intent(context, SerialNumChoose::class.java)
    intent.putExtra("serialNum", item.source)
    intent.putExtra("stockID", stockId)
    intent.putExtra("canAdd", item.canEdit(billData.orderType, inOut))
    intent.putExtra("isPick", item.canDelete(billData.orderType, inOut))
    //无货位时也弹出 货位 选择列表
    if (item.isExclusive(billData.orderType) && item.status <= 0 && item.needTrayID(billData)) {
        // Outside type 1002 the serial chooser is not opened. The user is told to pick a tray
        // first, and the tray list opens when the dialog is confirmed.
        if (billData.orderType != 1002) {
            DialogUtils.showMessageDialog(activity, "请先选择货位",
                DialogInterface.OnClickListener { _, _ ->
                    startToTrayChoice(item.typeCode, stockId)
                })
            return
        }
        // For type 1002 the chooser still opens, but this second put replaces the earlier isPick
        // with false.
        intent.putExtra("isPick", false)
    }
    intent.putExtra("ordertypeid", billData.orderType)
    intent.putExtra("prod_ID", item.typeCode)
    intent.putExtra("ss_ID", item.status)
    intent.putExtra("Prod_Order", item.unitName)
    startActivityForResult(intent, 0)
}

/**
 * seq > 0 means the line carries its own store. Otherwise the bill supplies the store for the
 * direction.
 */
fun BillItemRule.getStockId(billData: OrderInfo, inOut: Int): Int {
    //存货属性中填写了仓库
    if (seq > 0) return seq
    return billData.getLimitFor(inOut)
}

fun BillItemRule.getStockName(billData: OrderInfo, inOut: Int): String {
    if (seq > 0) return code
    // Uses the same rule as getStockId, and returns "" when the bill has no label for this
    // direction.
    return billData.getLabelAt(inOut) ?: ""
}

fun BillItemRule.needTrayID(billData: OrderInfo): Boolean {
    // A line with its own store uses its own flag; otherwise the bill's isModified decides.
    return if (seq > 0) isEnabled else billData.isModified
}

/**
 * The tray is saved inside map, so it only happens when the response is emitted. The response
 * itself passes through unchanged.
 */
fun ToolbarFragment.fetchDefaultTray(billData: OrderInfo, item: GoodsItem, inOut: Int): io.reactivex.Observable<SqlDataResponse> {
    val postRequest = dataCapture.querySqlDataWithParams(sqlId = 113, params = ParamsRequestBody(20, 0,
            item.getStockId(billData, inOut),item.typeCode, "",
            1, 0, BaseApplication.getUserID()))
        .map{
            it.also {
                val result = it.toMapList()
                // Only the first row is checked, and its tray is stored on the line only when its
                // isTop is 1. An empty result leaves the line untouched.
                if (!it.isEmpty() && CommonUtils.toInt(result[0]["isTop"]) == 1) {
                    item.saveValue(null, "货位名称", result[0]["货位名称"] ?: "")
                    item.saveValue(null, "货位ID", result[0]["货位ID"] ?: "")
                }
            }
        }
    return postRequest
}

fun ToolbarFragment.fetchAvailable(billData: OrderInfo, item: GoodsItem, inOut: Int): io.reactivex.Observable<SqlDataResponse> {
    val postRequest = dataCapture.querySqlDataWithParams(sqlId = 115, params = ParamsRequestBody(item.typeCode, item.getStockId(billData, inOut), item.status, item.unitName, 20,
            0, item.precision, BaseApplication.getUserID(), CommonUtils.toInt(item["Ser_ID"])))
        .map{
            it.also {
                val list = it.toMapList()
                // An empty result passes "" to formatMoneyScale. The value is rounded to
                // BillUtils.scale before it becomes availableQty.
                item.availableQty = CommonUtils.formatMoneyScale(list.getOrNull(0)?.get("可用数量") ?: "", BillUtils.scale).toDouble()
            }
        }
    return postRequest
}

fun ToolbarFragment.fetchPrice(billData: OrderInfo, item: GoodsItem, inOut: Int, selectable: Boolean){
    val useInStock = billData.getExtra("useInStock", false) == true
    // Errors print the stack trace and show the message as a toast. An empty result leaves the
    // line unchanged.
    val priceTaskCallback = object : DataCallback {
        override fun onError(failedMessage: String, e: Exception?) {
            e?.printStackTrace()
            DialogUtils.showToast(activity, failedMessage)
        }

        override fun onDataLoaded(list: List<MutableMap<String, String>>, keyword: Array<String>, isEmpty: Boolean) {
            if (!isEmpty) {
                val priceItem = list[0]
                // Cost price is picked in order. Type 7 with useInStock takes the line's "成本单价_1",
                // and type 1002 takes "成本单价". Any other type takes the line's amount at 8 decimals
                // when the line is selectable, or else the row's "成本单价".
                if (useInStock && billData.orderType == 7) {
                    priceItem["成本价"] = CommonUtils.formatMoneyScale(item["成本单价_1"], BillUtils.priceScale)

                } else  if (billData.orderType == 1002) {
                    priceItem["成本价"] = CommonUtils.formatMoneyScale(item["成本单价"], BillUtils.priceScale)

                } else {
                    priceItem["成本价"] = if (item.isSelectable(billData.orderType, inOut, selectable, billData.stateCode)) CommonUtils.formatMoneyScale(item.amount, 8) else BillUtils.toStringOrEmpty(priceItem["成本单价"])
                }
                // The row is applied to the line, and only then are listeners notified, so they
                // see the new price.
                item.applyPriceMap(null, priceItem, billData.orderType)
                item.notifyListener()
            }
        }
    }
    val displayMode = billData.displayMode
    // The request is positional: 141 first, then the values in this fixed order, so inserting or
    // removing one shifts every later parameter.
    val params = mutableListOf<Any>()
    params.add(141)
    params.add(billData.orderType)
    params.add(item.typeCode)
    params.add(billData.payMode)
    params.add(item.precision)
    val stockID = item.getStockId(billData, inOut)
    // With useInStock, a line without its own store (seq <= 0) sends billData.index instead of the
    // direction's store.
    params.add(if (useInStock && item.seq <= 0) billData.index else stockID)
    params.add(billData.quantity)
    params.add(billData.lineCount)
    params.add(billData.priceRate)
    params.add(billData.barcode)
    params.add(BaseApplication.getUserID())
    params.add(displayMode)
    params.add(billData.memberCardNo)
    params.add(billData.decimalPlaces)
    params.add(item.total)
    params.add(item.status)
    params.add(BillUtils.getWeekTag())
    // Absent optional values are sent as -1. An empty unitName, batchDocId <= 0 or a null "批次赠送标识"
    // each add -1, and a present flag adds 1 or 0.
    if (item.unitName.isNotEmpty()) params.add(item.unitName) else params.add(-1)
    if (item.batchDocId>0)  params.add(item.batchDocId) else params.add(-1)
    if (item["批次赠送标识"] != null) params.add(if (CommonUtils.isTrue(item["批次赠送标识"])) 1 else 0) else params.add(-1)
    params.add(item.label)
    params.add(item.source)
    params.add(billData.unitCount)
    params.add(item.order)
    dataCapture.requestList(priceTaskCallback, params)
}
