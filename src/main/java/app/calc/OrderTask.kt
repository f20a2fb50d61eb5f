/*
 * Validates a bill and then assembles its request payload. For weighed bills, validate copies
 * stock defaults from the first sub-item, then runs BillUtils.validateBill and the optional
 * duplicate check. It also rejects any payment row whose account id is not positive. createResult
 * builds the "DD" call from a header block of order fields, row fields with fallback values, and
 * the field writer.
 */
package app.calc

import android.os.Bundle
import com.fensatra.t1fxzyb.activity.BaseApplication
import java.text.SimpleDateFormat
import java.util.Locale
import utils.BillUtils
import utils.CommonUtils

class OrderTask(bundle: Bundle) : OrderSummary(bundle) {


    override fun validate() {
        // Only weighed bills get defaults. The first sub-item supplies them only when its seq is
        // positive, and a null first item reads as seq 0, so nothing is copied.
        if (dataSource.isWeighed) {
            if (dataSource.isOutStock(0)) {
                val simpleStock = dataSource.subItems.firstOrNull()
                if (dataSource.quantity <= 0 && (simpleStock?.seq ?: 0) > 0) {
                    dataSource.setOutstockid(simpleStock!!.seq)
                    dataSource.setOutstock(simpleStock.code)
                    dataSource.setOutTray(simpleStock.isEnabled)
                }
            } else {
                val simpleStock2 = dataSource.subItems.firstOrNull()
                if (dataSource.index <= 0 && (simpleStock2?.seq ?: 0) > 0) {
                    dataSource.setStoreid(simpleStock2!!.seq)
                    dataSource.setStock(simpleStock2.code)
                    dataSource.setInTray(simpleStock2.isEnabled)
                }
            }
        }
        // Runs after the defaults above, so validateBill sees the filled-in stock fields.
        BillUtils.validateBill(dataSource)

        // Duplicate checking runs only when the bundle sets mergeGoods; an absent flag means
        // false.
        if (bundle.getBoolean("mergeGoods", false)) {
            checkDuplicateProducts(dataSource.subItems, false)
        }

        // The first payment row whose account id converts to 0 or less through CommonUtils.toInt
        // aborts validation with an IllegalArgumentException naming that row's account.
        val find = dataSource.paymentList.firstOrNull { CommonUtils.toInt(it["账户ID"]) <= 0 }

        find?.let {
            throw IllegalArgumentException("账户" + find["账户名称"] + "发生异常，请重新选择收付款账户！")
        }

    }

    override fun createResult(): JsonBuilder {
        // Concatenates three bundle ints and a trailing "1" as text. For example, DZSign 1, TeamNo
        // 0 and stockNumConf 2 give "1021", and missing keys read as 0.
        val stockCondition =
            "" + bundle.getInt("DZSign") + bundle.getInt("TeamNo") + bundle.getInt("stockNumConf") + "1"

        return JsonBuilders.build(bundle) {
            addCall { "DD" }
            addMData {
                addInt("orderid", idTransform)
                addValue("orderno")
                addConstant(0)
                addConstant(orderTypeId)
                addValue("orderdate")
                // Only the time part is kept, formatted as HH:mm:ss.
                addValue("orderdatetime") { value, _ ->
                    SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(value)
                }
                addValue("arrivedate")
                addInt("partnerid")
                addInt("settleid")
                // Order type 6 sends the store id under outstockid and every other type under
                // storeid, both through storeIdTransform.
                if (orderTypeId == 6) {
                    addInt("outstockid", storeIdTransform)
                } else {
                    addInt("storeid", storeIdTransform)
                }
                addInt("staffid")
                addInt("departid")
                addValue("additional")
                addValue("notes")
                addConstant(number)
                addConstant(moneyCount)
                addConstant(totalDisMoney)
                addConstant(incTaxMoney)
                addConstant(giftsMoney.toDouble())
                addConstant(BaseApplication.getUserID())
                // Any source other than 2 is sent as 1, so 0 or 3 become 1.
                addInt("ordersource") { value, _ -> if (value != 2) 1 else value }
                addFlag("submit")
                addDouble("alreadypay", 0)
                addDouble("alreadyprepay", 0)
                addValue("UUID")
                // s_checkEdit is forced to 0 when listId is 0 and passed through otherwise.
                addLong("s_checkEdit") { value, _ -> if (listId == 0) 0L else value }
                addConstant(goodsCount)
                addConstant(number)
                addValue("")
                addValue("")
                addValue("")
                addValue("")
                addValue("")
                addInt("bussType", storeIdTransform)
                addValue("deliveryman")
                addValue("deliveryadd")
                addConstant(totalPayMoney)
                addConstant("Android")
            }
            addRows(1) {
                addInt("ListID", idTransform)
                addConstant(listId)
                addInt("仓库ID") { value, _ ->
                    var i = value
                    // A stock id of 0 or below falls back to shopId for order type 6 and to scale
                    // otherwise; for example, -1 with type 6 becomes shopId.
                    if (value <= 0) {
                        i = if (orderTypeId == 6) shopId else scale
                    }
                    i
                }
                addInt("商品ID")
                addDouble("数量", BillUtils.priceScale)
                addInt("单位ID")
                addDouble("单价", BillUtils.scale)
                addDouble("金额", 0)
                addDouble("折后单价", BillUtils.scale)
                addDouble("折扣", 0)
                addDouble("折后金额", 0)
                addDouble("含税单价", BillUtils.scale)
                addDouble("税率", 0)
                addDouble("含税金额", 0)
                addFlag("赠品")
                addValue("notes")
                // Negative location ids are clamped to 0.
                addInt("货位ID") { value, _ -> if (value <= 0) 0 else value }
                addConstant(BaseApplication.getUserID())
                addConstant(stockCondition)
                addValue("批号")
                addValue("保质期截止日期")
                addValue("出厂日期")
                addValue("保质期单位")
                addDouble("成本价", 8)
                addValue("")
                addValue("")
                addValue("")
                addConstant(0)
                addInt("商品属性")
                addValue("条码")
                addDouble("成本金额", 8)
                addDouble("金额-折后金额", 8)
                addDouble("含税金额-折后金额", 8)
            }
            addSingle(fieldWriter)
        }
    }


}
