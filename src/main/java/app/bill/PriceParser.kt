/*
 * Each call sets status 2048 on the holder before parsing. It rounds at discountScale rather than
 * scale and ignores the first argument.
 */
package app.bill

import utils.CommonUtils
import utils.BillUtils

// 将值转换为小数并设置单据标志，保留 BillUtils.discountScale 位小数
internal class PriceParser(private val holder: BaseBillInfo) :
    (Any?, Any) -> Double {

    override fun invoke(s: Any?, n: Any): Double {
        this.holder.setStatus(2048)
        return CommonUtils.parse(n, BillUtils.discountScale).toDouble()
    }
}
