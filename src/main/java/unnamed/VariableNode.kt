/*
 * Reads a named variable from a BillValueProvider by key and index, and is the leaf where solving
 * ends. combine hands control to the incoming node, evaluate returns the solved value when the key
 * matches, and count reports 1 only for its own key.
 */
package unnamed

import app.bill.BillValueProvider

class VariableNode<T>(private val key: String, private val index: Int, private val convert: BillValueProvider) : Expression<T, T>() {
    override fun toString(): String {
        return "[$key](${getValue()})"
    }

    override fun getValue(): T {
        require(getLeft() == null) { "表达式错误" }
        // The cast is unchecked, so the value is handed on as the provider returns it.
        return convert.getValue<Any?>(key, index) as T
    }

    override fun combine(node: Expression<*, *>): Expression<*, *> {
        require(node.getLeft() == null)
        return node.combine(this)
    }

    override fun evaluate(left: T, key: String): T {
        return if (key == this.key) {
            left
        } else {
            getValue()
        }
    }

    override fun count(key: String): Int = if (key == this.key) 1 else 0
}
