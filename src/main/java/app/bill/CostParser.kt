/*
 * Every call sets status 2048 on the holder, then parses the second argument without a scale
 * argument.
 */
package app.bill

import utils.CommonUtils
import java.math.BigDecimal
// 将值转换为 BigDecimal，并设置单据标志
internal class CostParser(private val holder: BaseBillInfo) :
    (Any?, Any) -> BigDecimal {

    override fun invoke(s: Any?, n: Any): BigDecimal {
        this.holder.setStatus(2048)
        return CommonUtils.parse(n)
    }
}
