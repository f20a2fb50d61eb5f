package unnamed

import utils.Misc

class OrNode : AbstractNode<Boolean, Boolean>(null) {

    override fun toString(): String {
        return left.toString() + "||" + right.toString()
    }

    /**
     * Another OrNode is appended, an AndExpression goes through replaceRight, and any other node
     * is added as a child.
     */
    override fun combine(node: AbstractNode<*, *>): AbstractNode<*, *> {
        return if (node is OrNode) {
            appendChild(node)
        } else if (node is AndExpression) {
            replaceRight(node)
        } else {
            addChild(node)
        }
    }

    /**
     * defaultValue and key are ignored.
     */
    override fun evaluate(defaultValue: Boolean, key: String) = getValue()
    override fun getValue(): Boolean {
        isComplete()
        // Both sides are always evaluated, so there is no short-circuit.
        val result1 = left!!.getValue()
        val result2 = right!!.getValue()
        return Misc.isTrue(result1) || Misc.isTrue(result2)
    }
}
