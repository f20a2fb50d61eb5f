package unnamed

import java.util.Locale

class ComparisonNode(private val operator: Operator) : Expression<Boolean, Any>(null) {

    override fun toString(): String {
        return "$left$operator$right"
    }

    override fun combine(node: Expression<*, *>): Expression<*, *> {
        // AND and OR nodes are linked via appendChild; anything else becomes an operand of this
        // comparison.
        return if (node !is AndExpression && node !is OrNode) {
            addChild(node)
        } else {
            appendChild(node)
        }
    }

    override val value: Boolean
        get() {
            isComplete()
            val lv = left!!.value
            val rv = right!!.value
            return when (operator) {
                //比较增加了String的==和!=的比较,
                Operator.EQUAL -> {
                    // Numbers compare as doubles, so 1 and 1.0 are equal whatever their types.
                    if (lv is Number && rv is Number) {
                        lv.toDouble() == rv.toDouble()
                    } else {
                        if (lv?.javaClass == rv?.javaClass) {
                            lv == rv
                        } else {
                            // Mixed types fall back to case-insensitive text, so "TRUE" equals
                            // true; two nulls are equal, a lone null never is.
                            lv?.toString()?.toLowerCase(Locale.CHINA) == rv?.toString()?.toLowerCase(Locale.CHINA)
                        }
                    }
                }

                // Exactly the negation of EQUAL.
                Operator.UNEQUAL ->
                    if (lv is Number && rv is Number) {
                        lv.toDouble() != rv.toDouble()
                    } else {
                        val result = if (lv?.javaClass == rv?.javaClass) {
                            lv == rv
                        } else {
                            lv?.toString()?.toLowerCase(Locale.CHINA) == rv?.toString()?.toLowerCase(Locale.CHINA)
                        }
                        !result
                    }

                else -> throw UnsupportedOperationException(operator.toString())
            }
        }

    /**
     * Nothing to solve for; the arguments are ignored and the current result is returned.
     */
    override fun solveFor(value: Boolean, key: String): Boolean {
        return this.value
    }
}
