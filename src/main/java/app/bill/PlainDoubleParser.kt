package app.bill

import utils.CommonData
import utils.Misc

// 将值转换为小数，保留 CommonData.scale 位小数
internal object PlainDoubleParser : (Any?, Any) -> Double {
    /**
     * It uses the same scale as AmountParser but sets no bill flag, so it needs no holder.
     */
    override fun invoke(t: Any?, n: Any): Double {
        return Misc.parse(n, CommonData.scale).toDouble()
    }

}
