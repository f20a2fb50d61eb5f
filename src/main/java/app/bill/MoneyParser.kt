package app.bill

import java.math.BigDecimal
import utils.CommonData
import utils.Misc

// 将值转换为金额，保留 CommonData.MONEYDECIMAL 位小数
internal object MoneyParser : (Any?, Any) -> BigDecimal {
    /**
     * This is stateless and holds no bill. The first argument is ignored.
     */
    override fun invoke(s: Any?, n: Any): BigDecimal =
            Misc.parse(n, CommonData.MONEYDECIMAL)
}
