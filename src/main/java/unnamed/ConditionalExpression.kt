/*
 * If/else node. The first node passed to combine becomes the condition, and the next two fill the
 * left (then) and right (else) branches. getValue or evaluate then runs only the branch the
 * condition selects.
 */
package unnamed

/**
 * 条件
 */
class ConditionalExpression<R>(
) : Expression<R, R>() {
    private var condition: Expression<Any?, Boolean>? = null

    override fun toString(): String {
        return """
        if(${condition})
        ${getLeft()}
        else ${getRight()}
    """.trimIndent()
    }


    override fun getValue(): R {
        this.isComplete()
        // A missing condition compares unequal to true, so the right branch is taken.
        return (if (condition?.getValue() == true) {
            getLeft()!!.getValue()
        } else {
            getRight()!!.getValue()
        }) as R
    }

    override fun combine(node: Expression<*, *>): Expression<*, *> {
        // Any node other than a group or conditional node fails require with
        // IllegalArgumentException.
        require(
            node is GroupNode<*>
                || node is ConditionalExpression<*>
        ) { "表达式错误" }
        return if (this.condition == null) {
            this.condition = node as Expression<Any?, Boolean>
            this
        } else {
            this.addChild(node)
        }
    }

    override fun evaluate(data: R, key: String): R {
        this.isComplete()
        return (if (condition?.getValue() == true) {
            getLeft()!!.evaluate(data, key)
        } else {
            getRight()!!.evaluate(data, key)
        }) as R
    }
}
