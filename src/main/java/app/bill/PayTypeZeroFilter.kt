/*
 * Row predicate that is true when the PayType entry, read through CommonUtils.toInt, equals 0.
 */
package app.bill

import utils.CommonUtils

object PayTypeZeroFilter : (Map<String, String>) -> Boolean {
    override fun invoke(data: Map<String, String>): Boolean {
        return CommonUtils.toInt(data["PayType"]) == 0
    }
}
