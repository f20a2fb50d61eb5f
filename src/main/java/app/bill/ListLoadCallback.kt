/*
 * Loads unit rows into the rule's tiers as (DWID, 换算率 value, unit name) triples, then hands the
 * rule to the callback.
 */
package app.bill

import utils.CommonUtils

class ListLoadCallback(private val rule: AbstractBillItemRule, private val callback:(AbstractBillItemRule)->Unit){
    fun onResult(mapList: List<Map<String, String>>, ss: Array<String>){
        // The rule must be a BillItemRule, or the cast throws.
        val itemRule = rule as BillItemRule
        itemRule.setTiers(mapList.map {
            Triple<Int, Double, String>(
                CommonUtils.toInt(it["DWID"]),
                CommonUtils.toBigDecimal(it["换算率"]).toDouble(),
                it["单位名称"] ?: ""
            )
        })
        callback(rule)
    }
}
