/*
 * Boolean leaf whose combine accepts only OR, AND, comparison or NOT nodes and lets that node
 * place the literal; any other node fails require.
 */
package unnamed

class BoolLiteral(
    private val value: Boolean
) : Expression<Boolean, Boolean>() {
    override fun toString(): String {
        return value.toString()
    }

    override fun combine(node: Expression<*, *>): Expression<*, *> {
        require(
            node is OrNode
                || node is AndExpression
                || node is ComparisonNode
                || node is NotNode
        )
        return node.combine(this)
    }

    override fun getValue(): Boolean {
        return this.value
    }

    override fun evaluate(data: Boolean, key: String): Boolean {
        return getValue()
    }
}
