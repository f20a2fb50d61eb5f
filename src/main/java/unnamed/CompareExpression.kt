/*
 * Numeric comparison node that takes children through combine the same way the AND node does. Once
 * both sides exist, it compares their values using the operator given at construction.
 */
package unnamed

import utils.CommonUtils

/**
 * 比较表达式
 */
class CompareExpression(
    private val operator: Operator,
) : Expression<Boolean, Boolean>() {
    override fun toString(): String {
        return "" + this.getLeft() + operator + getRight()
    }

    override fun combine(node: Expression<*, *>): Expression<out Any?, out Any?> {
        fun appendNot(express: Expression<*, *>): Expression<out Any?, out Any?> {
            return if ((express is AndExpression) || (express is OrNode)) {
                return this.appendChild(express)
            } else {
                this.addChild(express)
            }
        }

        return appendNot(node)
    }


    override fun evaluate(data: Boolean, key: String): Boolean {
        return getValue()
    }

    override fun getValue(): Boolean {
        this.isComplete()
        // Both sides go through CommonUtils.toBigDecimal and are compared as doubles. For example,
        // 3 against 3 yields true for BE and LE, and false for BT and LT.
        val left = CommonUtils.toBigDecimal(getLeft()!!.getValue())
        val right = CommonUtils.toBigDecimal(getRight()!!.getValue())
        // Operator values other than these four throw UnsupportedOperationException.
        return when (operator) {
            Operator.BE -> left.toDouble() >= right.toDouble() //大于等于
            Operator.LE -> left.toDouble() <= right.toDouble() //小于等于
            Operator.BT -> left.toDouble() > right.toDouble() //大于
            Operator.LT -> left.toDouble() < right.toDouble() //小于
            else -> throw UnsupportedOperationException(operator.toString())
        }
    }
}
