/*
 * Checks and serializes goods-inspection results. When the inspecation flag is 1, validate goes
 * through every detail line, checks its selected serial numbers against the quantity and the
 * source bill, and writes the de-duplicated serial list back into the line. createResult then
 * emits a YanHuo call with an M_Data header and one D_Data1 row.
 */
package app.calc

import utils.BillUtils
import android.os.Bundle
import app.bill.BillData
import com.fensatra.t1fxzyb.activity.BaseApplication
import utils.CommonUtils

open class InspectionSubmit(bundle: Bundle) : OrderSummary(bundle) {

    override fun validate() {
        val billArgs = BillData(bundle)
        billArgs.setUserid(BaseApplication.getUserID())
        // A missing flag defaults to 2, so detail lines are checked only when the flag is exactly
        // 1.
        if (bundle.getInt("inspecation", 2) == 1) {
            if (billArgs.subItems.isEmpty()) throw IllegalArgumentException("没有要提交的验货明细!")

            for (goods in billArgs.subItems) {
                val name = (goods["名称"] ?: goods["商品名称"]) ?: ""
                val sn = BillUtils.toStringOrEmpty(goods["已选序列号"])
                // Empty pieces are dropped, so "A,,B" gives [A, B]. The set removes repeats while
                // keeping first-seen order.
                val snList = sn.split(',').filter { it.isNotEmpty() }
                val sns = snList.toSet()
                val count = CommonUtils.toBigDecimal(goods["验货数量"])
                val isSerial = BillUtils.requiresSerialStrict(goods, orderTypeId)
                if (isSerial) {
                    // Under strict serial rules, every chosen serial must appear in the line's
                    // source list. The first one that does not is reported.
                    val defaultSn = goods.source.split(',').filter { it.isNotEmpty() }
                    val errItem = snList.find { !defaultSn.contains(it) }
                    if (errItem != null) {
                        throw IllegalArgumentException("'$name'所选序列号${errItem}不在原单序列号中")
                    }
                }
                if (BillUtils.hasSerialManaged(goods, orderTypeId)) {
                    // Suppose 2 is checked and "A,A" is chosen: that is 1 unique serial against 2,
                    // not too many, so the duplicate A is reported. If there are fewer unique
                    // serials than the quantity and no repeats, the line passes.
                    if (sns.size != count.toInt()) {
                        if (sns.size > count.toInt()) {
                            throw IllegalArgumentException("'$name'所选序列号数量大于验货数量")
                        }
                        val errs = snList.groupBy { it }.filter { it.value.size > 1 }
                        // The throw inside forEach ends validation at the first duplicated serial.
                        errs.forEach {
                            throw IllegalArgumentException("'$name'所选序列号${it.key}重复")
                        }
                    }
                }
                // The de-duplicated list is written back before the ListID check, so a line
                // rejected there has still been rewritten.
                goods["已选序列号"] = sns.joinToString(",")
                if (CommonUtils.toInt(goods["ListID"]) == 0) {
                    throw IllegalArgumentException("存在非原单商品 '$name'")
                }
            }
        }

    }

    override fun createResult(): JsonBuilder {
        return JsonBuilders.build(bundle) {

            addCall { "YanHuo" }

            addMData {
                addConstant(listId, idTransform)
                addConstant(orderTypeId)
                addInt("inspecation")
                addConstant(BaseApplication.getUserID())
                addConstant("Android")
            }
            addRows(1) {
                // A negative ListID is sent as its absolute value, so -7 becomes 7.
                addInt("ListID") { value, _ ->
                    Math.abs(value)
                }
                addConstant(0)
                addConstant(listId)
                addConstant(orderTypeId)
                addDouble("验货数量", scale = BillUtils.priceScale)
                addValue("已选序列号")
            }
        }
    }
}
