/*
 * Negates the truth of a single right operand. combine stores the incoming node as the right child
 * and returns the parent when there is one, and getValue inverts CommonUtils.isTrue of the
 * operand's value.
 */
package unnamed

import utils.CommonUtils

class NotNode : Expression<Boolean, Any>() {
    override fun toString(): String {
        return "!${getRight()}"
    }

    override fun combine(node: Expression<*, *>): Expression<*, *> {
        setRight(node as Expression<Any?, Boolean>)
        return getParent() ?: this
    }

    override fun getValue(): Boolean {
        return when {
            getRight() != null -> {
                val value = getRight()!!.getValue()
                !CommonUtils.isTrue(value)
            }
            else -> throw IllegalArgumentException("表达式错误")
        }
    }

    override fun evaluate(value: Any, key: String): Boolean {
        return this.getValue()
    }
}
