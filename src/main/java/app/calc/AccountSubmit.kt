/*
 * Checks an account payment order before it is submitted and throws IllegalArgumentException with
 * a user-facing message at the first rule it breaks. It first narrows the item list kept in the
 * data source, and then runs the remaining checks only for order types 102 and 105. The checks run
 * in a fixed order, so only the first failure is reported.
 */
package app.calc

import android.os.Bundle
import java.math.BigDecimal
import utils.CommonUtils

class AccountSubmit(bundle: Bundle) : PaymentOrderForm(bundle) {

    override fun validate() {
        // Only rows whose ListID converts to zero or more are kept as list1. Negative rows stay in
        // subItems and are still checked below.
        val list = dataSource.subItems.filter { CommonUtils.toInt(it["ListID"]) >= 0 }
        dataSource.setList1(list.toMutableList())

        if (dataSource.orderType == 102 || dataSource.orderType == 105) {
            // For these two order types, any partner and settle ids are cleared before validation,
            // even when validation later fails.
            dataSource.setPartnerid(0)
            dataSource.setSettleid(0)

            if (dataSource.lineCount <= 0) {
                throw IllegalArgumentException("请录入经手人信息")
            }
            if (dataSource.decimalPlaces <= 0) {
                throw IllegalArgumentException("请录入部门信息")
            }
            if (dataSource.paymentList.isEmpty()) {
                throw IllegalArgumentException("请录入付款账户信息")
            }
            if (dataSource.subItems.isEmpty()) {
                throw IllegalArgumentException("请选择账户科目信息")
            }
            if (dataSource.isWeighed) {
                // The first sub-item whose 单价 is zero or negative stops the check, and its 名称 is
                // named in the message.
                val item = dataSource.subItems.find { CommonUtils.toBigDecimal(it["单价"]) <= BigDecimal.ZERO }
                if (item != null) throw IllegalArgumentException("费用科目\"${item["名称"]}\"金额不能为0或空")
            }
            if (dataSource.orderType == 105 && dataSource.isWeighed) {
                // Both sides are compared as doubles, so 10.0 and 10.00 count as equal.
                if (dataSource.taxAmount.toDouble() != moneyCount.toDouble()) {
                    throw IllegalArgumentException("付款金额不等于合计金额!")
                }
            }
        }
    }
}
