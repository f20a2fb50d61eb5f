/*
 * Validates and serializes a payment-type order form from a Bundle. validate() calls buildReport()
 * first, then applies checks that depend on orderTypeId and isWeighed, throwing
 * IllegalArgumentException with a user message on the first failure. For order types 100 and 101
 * it also empties paymentList. createResult() writes a call value, one master record, the row list
 * and a final fieldWriter entry through JsonBuilders. The class is open, so subclasses can
 * override either step.
 */
package app.calc

import android.os.Bundle
import com.fensatra.t1fxzyb.activity.BaseApplication
import utils.CommonUtils
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Locale

open class PaymentOrderForm(bundle: Bundle) : OrderSummary(bundle) {
    override fun validate() {
        buildReport()
        // For types 100 and 101 the account list is emptied, so the account check at the end has
        // no entries to reject.
        if (orderTypeId in intArrayOf(101, 100)) {
            (dataSource.paymentList as MutableList).clear()
            // Only the case where both are zero is rejected; either one alone may be zero.
            if (moneyCount.toDouble() == 0.0 &&
                dataSource.amount.toDouble() == 0.0
            ) {
                throw IllegalArgumentException("科目金额合计和优惠金额不能同时为零")
            }
            //检查优惠
            val totalVer: BigDecimal = CommonUtils.toBigDecimal(bundle["totalVer"])
            val preferential: BigDecimal = dataSource.amount
            // The limit applies only when totalVer is positive, e.g. totalVer 480, moneyCount 500
            // and preferential 50 give 450, which is below 480, so it throws.
            if (totalVer.signum() > 0
                && moneyCount.subtract(preferential).compareTo(totalVer) < 0
            ) {
                // The message names the shortfall, e.g. 480 - 450 gives 30.
                throw IllegalArgumentException(
                    "超出可支配金额${totalVer.subtract(moneyCount.subtract(preferential)).toPlainString()}"
                )
            }
        }
        if (dataSource.subItems.isEmpty()) {
            throw IllegalArgumentException("请选择科目信息")
        }
        // Under isWeighed the header fields must be filled and each row's 单价 must be non-zero;
        // negative amounts pass because only a signum of 0 is rejected.
        if (dataSource.isWeighed) {
            if (dataSource.povName.isEmpty()) {
                throw IllegalArgumentException("请录入单据编号")
            }
            if (dataSource.pageSize <= 0) {
                throw IllegalArgumentException("请录入结算单位信息")
            }
            if (dataSource.lineCount <= 0) {
                throw IllegalArgumentException("请录入经手人信息")
            }
            if (dataSource.decimalPlaces <= 0) {
                throw IllegalArgumentException("请录入部门信息")
            }
            if (dataSource.payMode <= 0) {
                throw IllegalArgumentException("请录入往来单位信息")
            }
            dataSource.subItems.firstOrNull {
                CommonUtils.toBigDecimal(it["单价"]).signum() == 0
            }?.let {
                throw IllegalArgumentException("科目\"${it["名称"]}\"金额不能为0或空")
            }
        }
        //检查收付款账户
        dataSource.paymentList.firstOrNull {
            // Any account ID of zero or below rejects the form with that account's name.
            CommonUtils.toInt(it["账户ID"]) <= 0
        }?.let {
            throw IllegalArgumentException("账户${it["账户名称"]}发生异常，请重新选择收付款账户！")
        }
    }

    override fun createResult() =
        JsonBuilders.build(bundle) {
            addCall(OrderSourceValue)
            addMData {
                addFlag("submit")
                addInt("ordertypeid")
                addInt("orderid", idTransform)
                addValue("orderdate")
                addValue("orderdatetime", FormatTimeOfDay)
                addValue("orderno")
                addInt("partnerid")
                addInt("settleid")
                addInt("staffid")
                addValue("notes")
                addInt("departid")
                addValue("additional")
                // Every ordersource other than 2 is written as 1.
                addInt("ordersource", NormalizeFlag)
                addConstant(BaseApplication.getUserID())
                // This first preferential entry is written as moneyCount plus the value read for
                // preferential, e.g. 500 and 20 give 520; the second preferential entry below
                // writes the value unchanged.
                addDouble("preferential") { a, _ ->
                    moneyCount.toDouble() + a
                }
                addDouble("alreadypay")
                addDouble("alreadyprepay")
                addDouble("preferential")
                addValue("UUID")
                addString("s_checkEdit")
                addConstant("Android")
            }

            addRows(1) {
                addInt("ListID", idTransform)
                // Here listId passes through idTransform, unlike the plain constant in
                // OutStockOrderForm.
                addConstant(listId, idTransform)
                addInt("商品ID")
                addDouble("单价")
                addValue("notes")
                addConstant("")
                addConstant("")
                addConstant("")
                addConstant(BaseApplication.getUserID())
            }

            // fieldWriter is appended after the rows.
            addSingle(fieldWriter)
        }

    /**
     * Collapses every value except 2 to 1, e.g. 0 gives 1 and 2 stays 2.
     */
    object NormalizeFlag : (Int, DataSupply<*>) -> Int {
        override fun invoke(p1: Int, p2: DataSupply<*>): Int {
            return if (p1 != 2) 1 else p1
        }
    }

    /**
     * Formats as 24-hour time, as in OutStockOrderForm; a value that is not a Date or Number makes
     * format() throw IllegalArgumentException.
     */
    object FormatTimeOfDay : (Any, DataSupply<*>) -> String {
        override fun invoke(p1: Any, p2: DataSupply<*>): String {
            return SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(p1)
        }
    }

    /**
     * Ignores its parameter and always returns the same call name.
     */
    object OrderSourceValue : (StringParam) -> String {
        override fun invoke(p1: StringParam) = "QL"
    }
}
