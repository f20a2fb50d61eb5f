/*
 * Stateless singleton: the first argument is ignored, and only the second is parsed at
 * amountScale.
 */
package app.bill

import utils.CommonUtils
import utils.BillUtils
import java.math.BigDecimal
// 将值转换为金额，保留 BillUtils.amountScale 位小数
internal object MoneyParser : (Any?, Any) -> BigDecimal {
    override fun invoke(s: Any?, n: Any): BigDecimal =
            CommonUtils.parse(n, BillUtils.amountScale)
}
