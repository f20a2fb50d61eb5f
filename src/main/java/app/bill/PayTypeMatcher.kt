/*
 * Row predicate that is true when the PayType entry, read through CommonUtils.toInt, equals
 * payType.
 */
package app.bill

import utils.CommonUtils

class PayTypeMatcher(val payType: Int) : (Map<String, String>) -> Boolean {

    override fun invoke(data: Map<String, String>): Boolean {
            return CommonUtils.toInt(data["PayType"]) == payType
    }
}
