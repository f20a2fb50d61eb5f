/*
 * Base of a binary expression tree in which each node holds optional left and right children and a
 * parent link. Parsing calls combine on the current node with each new node. Subclasses place the
 * new node with addChild, appendChild or replaceRight and return the node that parsing continues
 * from.
 */
package unnamed

sealed class Expression<T, R>
    : Evaluable<R> {
    private var left: Expression<Any?, T>? = null
    private var right: Expression<Any?, T>? = null
    private var parent: Expression<R, Any?>? = null

    /**
     * Sums the counts of both subtrees; a node with no override and no children contributes zero.
     */
    open fun count(key: String): Int {
        return (left?.count(key) ?: 0) +
            (right?.count(key) ?: 0)
    }

    fun getLeft(): Expression<Any?, T>? {
        return left
    }

    fun getParent(): Expression<R, Any?>? {
        return parent
    }

    fun getRight(): Expression<Any?, T>? {
        return right
    }

    fun setRight(value: Expression<Any?, T>?) {
        this.right = value
    }

    /**
     * Throws IllegalArgumentException unless both children exist; callers use it as a guard before
     * reading values.
     */
    fun isComplete(): Boolean {
        require(getLeft() != null && getRight() != null) {
            "表达式错误"
        }
        return true
    }

    /**
     * Fills left first, then right, and a third child throws. Returns the added node if it is a
     * NotNode, so parsing continues inside it; otherwise returns this.
     */
    protected fun addChild(node: Expression<*, *>): Expression<out Any?, out Any?> {
        if (left == null) {
            left = (node as Expression<Any?, T>)
            node.parent = this as Expression<T, Any?>
            if (node is NotNode) {
                return node
            }
        } else if (right == null) {
            right = (node as Expression<Any?, T>)
            node.parent = this as Expression<T, Any?>
            if (node is NotNode) {
                return node
            }
        } else {
            throw IllegalArgumentException("表达式错误")
        }
        return this
    }

    /**
     * At the root, this becomes node's left child and node is returned as the new root; otherwise
     * the parent's combine decides where node goes.
     */
    protected fun appendChild(node: Expression<*, *>): Expression<*, *> {
        var ret: Expression<*, *> = node
        val parent = getParent()
        if (parent == null) {
            require(node.getLeft() == null)
            this.parent = (node as Expression<R, Any?>)
            node.left = (this as Expression<Any?, R>)
        } else {
            ret = parent.combine(node)
        }
        return ret
    }

    /**
     * The new node takes the right slot, and the displaced child is detached and then combined
     * into the new node.
     */
    protected fun replaceRight(node: Expression<*, *>): Expression<*, *> {
        val right =
            requireNotNull(this.getRight()) { "Required value was null." }
        //右值被挤出
        this.right = (node as Expression<Any?, T>)
        node.parent = (this as Expression<T, Any?>)
        //断开被挤出节点的父指针
        right.parent = null
        return right.combine(node)
    }

    abstract override fun toString(): String
    abstract infix fun combine(expression: Expression<*, *>): Expression<out Any?, out Any?>
}
