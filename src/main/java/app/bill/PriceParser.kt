package app.bill

import utils.CommonData
import utils.Misc

// 将值转换为小数并设置单据标志，保留 CommonData.discountScale 位小数
internal class PriceParser(private val holder: BaseBillInfo) :
    (Any?, Any) -> Double {

    override fun invoke(s: Any?, n: Any): Double {
        // This marks the bill with flag 2048 on each call; the first argument is ignored.
        this.holder.addFlag(2048)
        return Misc.parse(n, CommonData.discountScale).toDouble()
    }
}
