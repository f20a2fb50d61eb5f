/*
 * Boolean AND node of the expression tree. combine either takes a new node as a child or, for
 * another AND or OR node, passes it upward through appendChild. getValue reads both children and
 * ANDs their truth values.
 */
package unnamed

import utils.CommonUtils

class AndExpression : Expression<Boolean, Boolean>() {
    override fun toString(): String {
        return "" + getLeft() + "&&" + getRight()
    }

    override fun combine(node: Expression<*, *>): Expression<out Any?, out Any?> {
        fun appendNot(expression: Expression<*, *>): Expression<out Any?, out Any?> {
            return if ((expression is AndExpression) || (expression is OrNode)) {
                this.appendChild(expression)
            } else {
                this.addChild(expression)
            }
        }

        return appendNot(node)

    }

    override fun getValue(): Boolean {
        this.isComplete()
        // Both sides are evaluated before the &&, so an error on the right still surfaces when the
        // left is false.
        val leftValue = getLeft()!!.getValue()
        val rightValue = getRight()!!.getValue()
        return CommonUtils.isTrue(leftValue)
            && CommonUtils.isTrue(rightValue)
    }

    override fun evaluate(data: Boolean, key: String): Boolean {
        return getValue()
    }
}
