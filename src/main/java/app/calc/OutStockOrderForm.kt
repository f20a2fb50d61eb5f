/*
 * Checks and serializes an outbound order form held in a Bundle. validate() throws
 * IllegalArgumentException with a user-facing message on the first failing check, and
 * createResult() turns the same bundle into JSON through JsonBuilders. Both methods read the form
 * through dataSource, the bundle and the totals inherited from OrderSummary. The nested function
 * objects supply the call value and two per-field transforms used while building.
 */
package app.calc

import android.os.Bundle
import com.fensatra.t1fxzyb.activity.BaseApplication
import utils.BillUtils
import utils.CommonUtils
import kotlin.math.abs
import java.text.SimpleDateFormat
import java.util.Locale

class OutStockOrderForm(bundle: Bundle) : OrderSummary(bundle) {
    override fun validate() {
        // Negative orders skip every check below.
        if (isNegative) return
        // Checks run in order and the first failure throws, so the order decides which message the
        // user sees.
        if (dataSource.lineCount <= 0) {
            throw IllegalArgumentException("请选择经手人")
        }
        if (dataSource.index <= 0) {
            throw IllegalArgumentException("请选择仓库")
        }
        if (dataSource.decimalPlaces <= 0) {
            throw IllegalArgumentException("请选择部门")
        }
        if (dataSource.subItems.isEmpty()) {
            throw IllegalArgumentException("请先选择商品")
        }
        // When isWeighed is set, rows need a quantity and the two warehouse IDs must differ.
        if (dataSource.isWeighed) {
            //调拨
            dataSource.subItems.firstOrNull {
                // A row with ListID 0 and 数量 0 fails; a row with ListID -1 is skipped whatever its
                // quantity.
                CommonUtils.toInt(it["ListID"]) >= 0 && CommonUtils.toBigDecimal(it["数量"]).toDouble() <= 0
            }?.let {
                throw IllegalArgumentException("请录入${it["名称"]}的要货数量")
            }
            // The other side's warehouse (quantity) must differ from this side's (index).
            if (dataSource.quantity == dataSource.index) {
                throw IllegalArgumentException("本方仓库和对方仓库不能相同")
            }
        }
        // Unlike the check above, this one covers every row regardless of ListID.
        if (dataSource.isLocked) {//商品都要检查
            dataSource.subItems.firstOrNull {
                CommonUtils.toInt(it["货位ID"]) <= 0
            }?.let {
                throw IllegalArgumentException("请录入${it["名称"]}的货位")
            }
        }
    }

    /**
     * Builds a call value, one master record that mixes bundle keys, transforms and constants, and
     * then the row list.
     */
    override fun createResult() =
        JsonBuilders.build(bundle) {
            addCall(OrderTypeValue)
            addMData {
                addInt("orderid", idTransform)
                addValue("orderdate")
                addValue("orderdatetime", FormatTimeOfDay)
                addValue("orderno")
                addConstant(BaseApplication.getID())
                addInt("auditid")
                addInt("departid")
                addInt("staffid")
                // bussType is written as its distance from 2, so 0 becomes 2 and 3 becomes 1.
                addInt("bussType", AbsOffsetFromTwo)
                addInt("storeid", storeIdTransform)
                addValue("arrivedate")
                addValue("deliveryadd")
                addValue("notes")
                addValue("additional")
                addConstant(-1)
                addFlag("submit")
                // The inherited totals are converted with toInt() before they are written.
                addConstant(totalNumber.toInt())
                addConstant(goodsCount.toInt())
                // outstockid goes through the same storeIdTransform as storeid.
                addInt("outstockid", storeIdTransform)
                addConstant(BaseApplication.getUserID())
                addConstant("Android")
            }

            addRows(1) {
                addInt("ListID", idTransform)
                addConstant(listId)
                addInt("商品ID")
                addDouble("数量", BillUtils.priceScale)
                addInt("单位ID")
                addDouble("换算率")
                addDouble("数量*换算率", BillUtils.priceScale)
                addValue("notes")
                addValue("条码")
                addDouble("单价", BillUtils.scale)
                addDouble("折后金额")
                addConstant(0)
                addConstant(0)
                addConstant("")
                addConstant("0000")
                addInt("货位ID")
                addConstant(BaseApplication.getUserID())
            }
        }

    /**
     * Returns abs(p1 - 2) and ignores the DataSupply argument.
     */
    object AbsOffsetFromTwo : (Int, DataSupply<*>) -> Int {
        override fun invoke(p1: Int, p2: DataSupply<*>): Int {
            return abs(p1 - 2)
        }
    }

    /**
     * Formats as 24-hour time; SimpleDateFormat.format throws IllegalArgumentException unless the
     * value is a Date or Number.
     */
    object FormatTimeOfDay : (Any, DataSupply<*>) -> String {
        override fun invoke(p1: Any, p2: DataSupply<*>): String {
            return SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(p1)
        }
    }

    /**
     * Ignores its parameter and returns the same call name every time.
     */
    object OrderTypeValue : (StringParam) -> String {
        override fun invoke(p1: StringParam) = "YaoHuo"
    }
}
