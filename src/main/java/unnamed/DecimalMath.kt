/*
 * Operator extensions that let BigDecimal values use -, + and * directly, plus helpers that format
 * amounts with BillUtils.decimalPlaces as the default scale.
 */
package unnamed

import java.math.BigDecimal
import utils.BillUtils
import utils.CommonUtils

operator fun BigDecimal.minus(other: BigDecimal): BigDecimal {
    return this.subtract(other)
}

operator fun BigDecimal.plus(other: BigDecimal): BigDecimal {
    return this.add(other)
}

operator fun BigDecimal.times(other: BigDecimal): BigDecimal {
    return this.multiply(other)
}

/**
 * The string operand is converted with CommonUtils.toBigDecimal first, then subtracted using the
 * BigDecimal minus above.
 */
operator fun BigDecimal.minus(other: String): BigDecimal {
    return this.minus(CommonUtils.toBigDecimal(other))
}

fun BigDecimal.format(decimalPlaces: Int = BillUtils.decimalPlaces): String {
    return CommonUtils.formatMoneyScale(this, decimalPlaces)
}

fun formatDouble(d: Double, decimalPlaces: Int = BillUtils.decimalPlaces): String {
    return CommonUtils.formatMoneyScale(d, decimalPlaces)
}
