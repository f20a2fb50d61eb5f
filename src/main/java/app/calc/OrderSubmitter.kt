/*
 * Builds the order submission payload from the Bundle and the inherited dataSource, and checks the
 * bill before it is sent. createResult passes JsonBuilders.build a call name, the user ID, a
 * master block written field by field in a fixed sequence, a rows block and the fieldWriter
 * output. validate may fill missing out and in warehouses from the first item when the bill is
 * weighed, and checks cost and freight totals for types 0 and 3. It then defers to
 * BillUtils.validateBill, optionally checks for duplicate products and rejects payment accounts
 * with a non-positive ID.
 */
package app.calc

import utils.BillUtils
import android.os.Bundle
import com.fensatra.goods.BuildConfig
import com.fensatra.t1fxzyb.activity.BaseApplication
import java.text.SimpleDateFormat
import java.util.Locale
import utils.CommonUtils
import unnamed.format

class OrderSubmitter(bundle: Bundle) : OrderSummary(bundle) {
    override fun createResult(): JsonBuilder {
        // Plain string concatenation of three bundle ints plus a trailing "1", e.g. DZSign 1,
        // TeamNo 2, stockNumConf 0 gives "1201"; the same value is written on every row.
        val zd = "${bundle.getInt("DZSign")}${bundle.getInt("TeamNo")}${
            bundle.getInt("stockNumConf")
        }1"
        return JsonBuilders.build(bundle) {
            addCall { "WL" }
            addUserId { BaseApplication.getUserID() }
            addMData {
                addInt("orderid", idTransform)
                addValue("orderno")
                addConstant(orderTypeId)
                addValue("orderdate")
                addValue("orderdatetime") { it, _ -> SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(it) }
                addFlag("submit")
                addDouble("preferential")
                // Type 7 writes partnerid and settleid in the reverse sequence; every other type
                // writes partnerid first.
                if (orderTypeId != 7) {
                    addInt("partnerid")
                    addInt("settleid")
                } else {
                    addInt("settleid")
                    addInt("partnerid")
                }
                addInt("storeid", storeIdTransform)
                addInt("outstockid", storeIdTransform)
                addInt("staffid")
                addInt("departid")
                addValue("additional")
                addValue("notes")
                addConstant(BaseApplication.getUserID())
                addFlag("pricetracked")
                addValue("memcardno")
                addDouble("cardpayvalue")
                addDouble("pointvalue")
                addDouble("pointmoney")
                // "preferential" is written a second time as the discount total minus the bundle
                // value, e.g. totalDisMoney 10 and preferential 3 gives 7.
                addDouble("preferential") { d, _ -> totalDisMoney.toDouble() - d }
                // a non-empty card number is sent as the point info
                addString("memcardno") { s, _ -> if (s.isNotEmpty()) reportBuffer.toString() else s }
                // Non-Pro builds always send 1 regardless of the bundle value.
                addInt("invoice") { i, _ -> if (!BuildConfig.isPro) 1 else i }
                // Any source other than 2 is sent as 1.
                addInt("ordersource") { i, _ -> if (i != 2) 1 else i }
                addDouble("alreadypay")
                addDouble("alreadyprepay")
                addValue("arrivedate")
                addValue("deliveryadd")
                addValue("deliveryman")
                addValue("deliveryMobile")
                addValue("UUID")
                // When listId is 0 the check value is forced to 0.
                addLong("s_checkEdit") { l, _ -> if (listId == 0) 0L else l }
                addConstant(totalNumber.toInt())
                addConstant(goodsCount.toInt())
                addInt("costsettleid")
                // Non-Pro builds, or a non-positive bundle value, send -1.
                addInt("bussType") { i, _ -> if (!BuildConfig.isPro || i <= 0) -1 else i }
                addInt("成本费用分摊方式")
                addInt("运费税金分摊方式")
                // The same key is written again with a different rule: non-Pro builds send 3,
                // otherwise the bundle value passes unchanged.
                addInt("bussType") { i, _ -> if (!BuildConfig.isPro) 3 else i }
                addConstant(dataSource.decimalPlaces)
                addConstant(giftsMoney)
                addConstant(incTaxMoney)
                addConstant(totalDisMoney)
                addConstant(moneyCount)
                addConstant(number)
                addConstant(totalPayMoney)
                // A running sum: moneyCount plus count, and the next line adds totalPayMoney,
                // priceRate and costPrice on top.
                addConstant(moneyCount + dataSource.count.toBigDecimal())
                addConstant(moneyCount + dataSource.count.toBigDecimal() + totalPayMoney + dataSource.priceRate.toBigDecimal() + dataSource.costPrice)
                addDouble("tax_tatalmoney")
                addConstant(0)
                addDouble("cost_tatalmoney")
                addDouble("costpaymoney")
                addConstant("Android")
            }
            // The row lambda sees the row index as `it`, which the warehouse fallback and the type
            // 14 mode below depend on.
            addRows(2) {
                addInt("ListID", idTransform)
                addConstant(listId)
                // `||` binds looser than `&&`, so a non-positive warehouse ID falls back to shopId
                // for types 1, 7 and 3 on every row, but for type 14 only on row 0. Any other case
                // falls back to scale.
                addInt("仓库ID") { id, _ -> if (id <= 0) if (orderTypeId in intArrayOf(1, 7, 3) || orderTypeId == 14 && it == 0) shopId else scale else id }
                addInt("商品ID")
                addInt("单位ID")
                addValue("批号")
                addValue("出厂日期")
                addDouble("数量", BillUtils.scale)
                addDouble("单价", BillUtils.priceScale)
                addInt("批次", storeIdTransform)
                addDouble("折扣")
                addDouble("折后单价", BillUtils.priceScale)
                addDouble("税率")
                addFlag("赠品")
                addValue("notes")
                addDouble("成本价", 8)
                addValue("保质期截止日期")
                addConstant(zd)
                addInt("iscost")
                addValue("条码")
                addInt("保质期")
                // For type 14 the value is the row index plus one, so row 0 sends 1 and row 1
                // sends 2; types 3 and 4 send fixed values.
                addConstant(when (orderTypeId) {
                    3 -> 1
                    4 -> 2
                    14 -> it + 1
                    else -> dataSource.displayMode
                })
                addValue("特价")
                addInt("List_ID", storeIdTransform)
                addInt("Bill_ID", storeIdTransform)
                // Non-positive location IDs are normalised to 0, as is the next field.
                addInt("货位ID") { i, _ -> if (i <= 0) 0 else i }
                addInt("货位ID1") { i, _ -> if (i <= 0) 0 else i }
                addValue("序列号")
                addValue("保质期单位")
                addConstant(BaseApplication.getUserID())
                // A non-positive unitCount is sent as -1.
                addConstant(dataSource.unitCount) { i, _ -> if (i <= 0) -1 else i }
                addDouble("运费税金")
                addDouble("应计成本费用")
                addFlag("批次赠送标识")
                addInt("商品属性")
                addInt("批次单据编号_ID")
                addValue("批次单据日期")
                addValue("备注1")
                addValue("备注2")
                addValue("备注3")
                addDouble("金额")
                addDouble("折后金额")
                addDouble("金额-折后金额")
                addDouble("含税单价", BillUtils.priceScale)
                addDouble("含税金额")
                addDouble("含税金额-折后金额")
                addDouble("成本金额")
            }
            addSingle(fieldWriter)
        }
    }

    override fun validate() {
        // Warehouse auto-fill and the cost checks run only for weighed bills; the later checks run
        // for every bill.
        if (dataSource.isWeighed) {
            if (dataSource.isOutStock(0)) {
                val count = dataSource.quantity
                val item = dataSource.subItems.firstOrNull()
                // The elvis turns a missing item into 0, so item is non-null whenever this branch
                // is entered.
                if (count <= 0 && (item?.seq ?: 0) > 0) {
                    // Copies the first sub item's seq, code and enabled flag into the outstock
                    // fields when no outstock quantity is set.
                    dataSource.setOutstockid(item!!.seq)
                    dataSource.setOutstock(item.code)
                    dataSource.setOutTray(item.isEnabled)
                }
            }
            // Type 14 always takes this branch, even when the outstock branch above also ran, and
            // reads goodsItems instead of subItems.
            if (!dataSource.isOutStock(0) || dataSource.orderType == 14) {
                val count = dataSource.index
                val item = (if (dataSource.orderType == 14) dataSource.goodsItems else dataSource.subItems).firstOrNull()
                if (count <= 0 && (item?.seq ?: 0) > 0) {
                    dataSource.setStoreid(item!!.seq)
                    dataSource.setStock(item.code)
                    dataSource.setInTray(item.isEnabled)
                }
            }
            if (dataSource.orderType in intArrayOf(0, 3)) {
                if (dataSource.discountAmount.toDouble() > 0 && totalCostMoney.toDouble() <= 0)
                    throw IllegalArgumentException("成本费用合计为0，不能对成本费用付款")
                // Compares the formatted detail totals with exact double equality against the
                // bill's price and discountRate fields.
                if (totalCostMoney.format().toDouble() != dataSource.price)
                    throw IllegalArgumentException("商品明细合计应计成本费用不等于应计成本费用合计金额！")
                if (freightTax.format().toDouble() != dataSource.discountRate)
                    throw IllegalArgumentException("商品明细合计运费税金不等于运费税金合计金额！")
            }
        }
        BillUtils.validateBill(dataSource)
        // Duplicate checks run only when the bundle sets mergeGoods; its absence means false.
        if (bundle.getBoolean("mergeGoods", false)) {
            // The second argument is true only for types 1, 7, 14 and 3; goodsItems are always
            // checked with false.
            checkDuplicateProducts(dataSource.subItems, dataSource.orderType in intArrayOf(1, 7, 14, 3))
            checkDuplicateProducts(dataSource.goodsItems, false)
        }
        // Only the first payment entry with an account ID of zero or less is reported, and its
        // account name goes into the message.
        dataSource.paymentList.firstOrNull { CommonUtils.toInt(it["账户ID"]) <= 0 }?.let {
            throw IllegalArgumentException("账户${it["账户名称"]}发生异常，请重新选择收付款账户！")
        }
    }
}
