/*
 * Compares two evaluated children for equality or inequality and yields a Boolean. Numbers are
 * compared as doubles, values of the same class with ==, and values of different classes by their
 * lowercased text. An AndExpression or OrNode is attached with appendChild, and any other node
 * with addChild.
 */
package unnamed

import java.util.Locale

class ComparisonNode(private val operator: Operator) : Expression<Boolean, Any>() {

    override fun toString(): String {
        return "${getLeft()}$operator${getRight()}"
    }

    override fun combine(node: Expression<*, *>): Expression<*, *> {
        return if (node !is AndExpression && node !is OrNode) {
            addChild(node)
        } else {
            appendChild(node)
        }
    }

    override fun getValue(): Boolean {
            isComplete()
            val lv = getLeft()!!.getValue()
            val rv = getRight()!!.getValue()
            return when (operator) {
                //比较增加了String的==和!=的比较,
                Operator.EQUAL -> {
                    if (lv is Number && rv is Number) {
                        // Numbers of different types compare by double value, so 1 and 1.0 are
                        // equal.
                        lv.toDouble() == rv.toDouble()
                    } else {
                        if (lv?.javaClass == rv?.javaClass) {
                            lv == rv
                        } else {
                            // Mixed classes compare as lowercased text, so "TRUE" equals the
                            // Boolean true, while two nulls are equal through the same-class
                            // branch.
                            lv?.toString()?.lowercase(Locale.CHINA) == rv?.toString()?.lowercase(Locale.CHINA)
                        }
                    }
                }

                Operator.UNEQUAL ->
                    if (lv is Number && rv is Number) {
                        lv.toDouble() != rv.toDouble()
                    } else {
                        val result = if (lv?.javaClass == rv?.javaClass) {
                            lv == rv
                        } else {
                            lv?.toString()?.lowercase(Locale.CHINA) == rv?.toString()?.lowercase(Locale.CHINA)
                        }
                        !result
                    }

                else -> throw UnsupportedOperationException(operator.toString())
            }
        }

    /**
     * No solving happens here: value and key are ignored, and the current comparison result is
     * returned.
     */
    override fun evaluate(value: Any, key: String): Boolean {
        return this.getValue()
    }
}
