/*
 * Numeric leaf that attaches only to an arithmetic node with an empty left slot, by letting that
 * node combine it.
 */
package unnamed

class NumberLiteral<T : Number>(
    private val data: T
) : Expression<T, T>() {
    override fun toString(): String = "${this.getValue()}"

    override fun combine(node: Expression<*, *>): Expression<*, *> {
        require(node is ArithmeticNode)
        require(node.getLeft() == null)
        return node.combine(this)
    }

    override fun getValue(): T {
        return this.data
    }

    override fun evaluate(value: T, key: String): T {
        return getValue()
    }
}
