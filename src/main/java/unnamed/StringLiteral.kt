/*
 * String leaf that attaches to any node whose left slot is empty by delegating to that node's
 * combine.
 */
package unnamed

class StringLiteral(
    private val data: String
) : Expression<String, String>() {
    override fun toString(): String {
        return "\'${getValue()}\'"
    }

    override fun combine(node: Expression<*, *>): Expression<*, *> {
        require(node.getLeft() == null)

        return node.combine(this)
    }

    override fun getValue(): String {
        // A leaf that has been given a left child is malformed, so reading its value throws.
        if (getLeft() != null) {
            throw IllegalArgumentException("表达式错误")
        }
        return this.data
    }

    override fun evaluate(value: String, key: String): String {
        return getValue()
    }
}
