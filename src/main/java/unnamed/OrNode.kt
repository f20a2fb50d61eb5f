package unnamed

import utils.CommonUtils

/**
 * Logical OR of two children: the result is true if either child's value passes
 * CommonUtils.isTrue.
 */
class OrNode : Expression<Boolean, Boolean>() {

    override fun toString(): String {
        return getLeft().toString() + "||" + getRight().toString()
    }

    /**
     * A further OrNode is chained with appendChild, an AndExpression goes through replaceRight,
     * and any other node is added as a child.
     */
    override fun combine(node: Expression<*, *>): Expression<*, *> {
        return if (node is OrNode) {
            appendChild(node)
        } else if (node is AndExpression) {
            replaceRight(node)
        } else {
            addChild(node)
        }
    }

    override fun evaluate(defaultValue: Boolean, key: String) = getValue()
    override fun getValue(): Boolean {
        // Both children are read before the || is applied, so the right side is always evaluated.
        isComplete()
        val result1 = getLeft()!!.getValue()
        val result2 = getRight()!!.getValue()
        return CommonUtils.isTrue(result1) || CommonUtils.isTrue(result2)
    }
}
