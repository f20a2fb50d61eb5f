/*
 * Computes a decimal field by evaluating the key as an arithmetic expression and transforming the
 * result. It then rounds to scale with HALF_UP and throws IllegalArgumentException when the
 * precision or maximum-value check in CommonUtils returns true.
 */
package app.calc

import java.math.RoundingMode
import utils.CommonUtils

class DecimalValue(key: String, private val scale: Int) :
    TransformedField<Double>(key) {

    override fun evaluate(dataSupply: DataSupply<out Any>): Double {
        val doubleValue = transform(ExpressionParser(key, dataSupply).evaluate().toDouble(), dataSupply)
        // For example, a scale of 2 turns 12.3456 into 12.35 before the limit checks run.
        val bigDecimal = CommonUtils.toBigDecimal(doubleValue).setScale(scale, RoundingMode.HALF_UP)

        require(!CommonUtils.exceedsDefaultPrecision(bigDecimal)) {
            key + " 录入数值+小数位超过系统允许最大位数"
        }

        require(!CommonUtils.checkNumberLimitDefault(bigDecimal, null, false)) {
            key + " 录入数值超过系统允许最大值"
        }

        return bigDecimal.toDouble()
    }


}
