/*
 * Reads the value under key and yields 1 when CommonUtils.isTrue accepts it, otherwise 0.
 */
package app.calc

import utils.CommonUtils

class BooleanFlagField(key: String) : TransformedField<Int>(key) {

    override fun evaluate(dataSupply: DataSupply<out Any>): Int {
        return if (CommonUtils.isTrue(dataSupply[key])) {
            1
        } else {
            0
        }
    }
}
