/*
 * Same rounding as AmountParser, but no holder status is set, and the first argument is ignored.
 */
package app.bill

import utils.CommonUtils
import utils.BillUtils

// 将值转换为小数，保留 BillUtils.scale 位小数
internal object PlainDoubleParser : (Any?, Any) -> Double {
    override fun invoke(t: Any?, n: Any): Double {
        return CommonUtils.parse(n, BillUtils.scale).toDouble()
    }

}
