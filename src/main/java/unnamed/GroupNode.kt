/*
 * Wraps bracketed text in its own ExpressionParser and forwards value, evaluation, count and
 * variable queries to it. It prints the text back inside its original brackets.
 */
package unnamed

import app.bill.BillValueProvider

internal class GroupNode<T>(private val subExpress: String, convert: BillValueProvider, private val openChar: Char, private val closeChar: Char) : Expression<T, T>() {
    private val parser = ExpressionParser<T>(subExpress, convert)

    override fun toString(): String {
        return openChar + subExpress + closeChar
    }

    override fun getValue(): T {
        return parser.getValue()
    }

    /**
     * The incoming node must not have a left operand yet. The roles are then swapped so that the
     * node takes this group as its operand.
     */
    override fun combine(node: Expression<*, *>): Expression<*, *> {
        require(node.getLeft() == null)
        return node combine this
    }

    fun getVariables(): Set<String> {
        return parser.getVariables()
    }

    override fun evaluate(defaultValue: T, key: String): T {
        return parser.evaluate(defaultValue, key)
    }

    override fun count(key: String): Int {
        return parser.evaluateInt(key)
    }
}
