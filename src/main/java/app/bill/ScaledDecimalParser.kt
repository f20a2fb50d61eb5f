/*
 * The scale is fixed when the instance is built. The first argument is ignored, and the second is
 * parsed at that scale.
 */
package app.bill

import utils.CommonUtils
import java.math.BigDecimal
// 将值转换为 BigDecimal，保留小数点后指定位数
internal class ScaledDecimalParser(private val scale: Int) :
    (Any?, Any) -> BigDecimal {

    override fun invoke(t: Any?, n: Any): BigDecimal {
        return CommonUtils.parse(n, scale)
    }

}
