package unnamed

import app.bill.BillValueProvider

/**
 * Leaf node for a named value; the other node in combine() takes this variable as its operand.
 */
class VariableNode<T>(private val key: String, private val index: Int, private val convert: BillValueProvider) : Expression<T, T>(null) {
    override fun toString(): String {
        return "[$key]($value)"
    }

    override val value: T?
        get() {
            require(left == null) { "表达式错误" }
            // A value of the wrong type yields null instead of throwing.
            return convert.getValue(key, index) as? T ?: null
        }

    override fun combine(node: Expression<*, *>): Expression<*, *> {
        require(node.left == null)
        return node.combine(this)
    }

    /**
     * For this key the solved value handed down is the answer; any other variable returns its
     * current value.
     */
    override fun solveFor(left: T, key: String): T {
        return if (key == this.key) {
            left
        } else {
            value!!
        }
    }

    override fun count(key: String): Int = if (key == this.key) 1 else 0
}
