package unnamed

import utils.CommonUtils

class NotNode : Expression<Boolean, Any>(null) {
    override fun toString(): String {
        return "!$right"
    }

    /**
     * The combined node becomes the negated operand; building continues from the parent when there
     * is one.
     */
    override fun combine(node: Expression<*, *>): Expression<*, *> {
        setRight(node)
        return parent ?: this
    }

    override val value: Boolean
        get() {
            return when {
                right != null -> {
                    val value = right!!.value
                    !CommonUtils.isTrue(value)
                }
                else -> throw IllegalArgumentException("表达式错误")
            }
        }

    override fun solveFor(value: Boolean, key: String): Boolean {
        return this.value
    }
}
