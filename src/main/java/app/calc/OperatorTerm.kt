/*
 * Pairs an operator with text: arithmetic and elvis terms print their symbol, and all others print
 * value. Two terms are equal only when they hold the same operator object and the same value,
 * because Operator does not override equals.
 */
package app.calc

class OperatorTerm(val operator: Operator, val value: String = "") {

    override fun toString(): String = when {
        operator is Operator.AddOperator -> "+"
        operator is Operator.SubtractOperator -> "-"
        operator is Operator.MultiplyOperator -> "*"
        operator is Operator.DivideOperator -> "/"
        operator is Operator.ElvisOperator -> "?:"
        else -> value
    }

    /**
     * False only for negative precedence, which among the shown operators means none (-1).
     */
    fun hasPrecedence() = operator.precedence >= 0

    override fun equals(other: Any?): Boolean {
        return this === other ||
                other is OperatorTerm &&
                this.operator == other.operator &&
                this.value == other.value
    }

    override fun hashCode(): Int {
        return operator.hashCode()*31 + value.hashCode()
    }
}
