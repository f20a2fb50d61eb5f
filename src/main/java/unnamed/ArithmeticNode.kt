/*
 * Builds one binary arithmetic step of an expression tree, and either computes it or solves it for
 * a single variable. combine sends each supported node through reorder, which uses operator
 * priority to choose how another ArithmeticNode is attached, while comparison nodes are made to
 * absorb this node instead. getValue applies the operator to the children's values as BigDecimal.
 * evaluate inverts the operator against the child without the variable, then hands the result down
 * to the child that has it.
 */
package unnamed

import java.math.RoundingMode
import utils.CommonUtils

class ArithmeticNode(private val operator: Operator) : Expression<Any, Any>() {
    private fun reorder(node: Expression<*, *>): Expression<*, *> {
        return if (node is ArithmeticNode) {
            //构建AST
            // 低优先级在上 高优先级在下

            if (node.operator.priority <= this.operator.priority) {
                // Equal priority also takes this branch, so only an incoming operator of strictly
                // higher priority goes to replaceRight.
                appendChild(node)
            } else {
                replaceRight(node)
            }
        } else {
            // Operands and non-arithmetic nodes are attached with addChild, with no priority
            // check.
            addChild(node)
        }
    }

    override fun toString(): String {
        return "${getLeft()}$operator${getRight()}"
    }

    override fun combine(node: Expression<*, *>): Expression<*, *> {
        return when (node) {
            is GroupNode<*> -> {
                reorder(node)
            }
            is NumberLiteral<*> -> {
                reorder(node)
            }
            is VariableNode<*> -> {
                reorder(node)
            }
            is ArithmeticNode -> {
                reorder(node)
            }
            is ConditionalExpression<*> -> {
                reorder(node)
            }
            is NotNode -> {
                reorder(node)
            }

            is StringLiteral -> {
                // Only + accepts a string operand, and any other operator throws before the string
                // is attached.
                if (operator != Operator.ADD)
                    throw IllegalArgumentException("字符串不支持${operator}操作")
                reorder(node)
            }

            is ComparisonNode, is CompareExpression -> {
                //反操作
                node.combine(this)
            }
            else -> {
                throw IllegalArgumentException("不支持算术操作$node")
            }
        }
    }

    override fun getValue(): Any {
            isComplete()

            //由于已经构建好的表达式模型，所以不用对运算符的优先做处理
            val leftValue = getLeft()!!.getValue()
            val rightValue = getRight()!!.getValue()

            return when (operator) {
                //+ 号在左值不是数字时完成字符串的拼接。
                Operator.ADD -> if (leftValue is Number) {
                    // When the left value is not a Number, the result is text: "a" + 1 gives "a1",
                    // and the right value is not converted.
                    CommonUtils.toBigDecimal(leftValue) + CommonUtils.toBigDecimal(rightValue)
                } else {
                    "$leftValue${getRight()!!.getValue()}"
                }
                Operator.MINUS -> {
                    CommonUtils.toBigDecimal(leftValue) - CommonUtils.toBigDecimal(rightValue)
                }
                Operator.MULTI -> {
                    CommonUtils.toBigDecimal(leftValue) * CommonUtils.toBigDecimal(rightValue)

                }
                // Quotients keep 8 decimal places rounded half up, so 1 / 3 gives 0.33333333.
                Operator.DIV -> CommonUtils.toBigDecimal(leftValue).divide(CommonUtils.toBigDecimal(rightValue), 8, RoundingMode.HALF_UP)
                else -> throw UnsupportedOperationException(operator.toString())
            }
        }


    override fun evaluate(value: Any, key: String): Any {
        isComplete()
        val total = getLeft()!!.count(key) + getRight()!!.count(key)
        // Solving needs exactly one occurrence of key across both children, and none or several
        // throw.
        require(total == 1) { "存在0个或多个变量$key" }
        val data = CommonUtils.toBigDecimal(value)
        //target在左侧,key也在左侧
        val onLeft = getLeft()!!.count(key) == 1

        val targetExp = if (onLeft) {
            getRight()!!
        } else {
            getLeft()!!
        }
        //固定值提取到右侧
        val reverseValue = CommonUtils.toBigDecimal(targetExp.getValue())
        val v = when (this.operator) {
            Operator.ADD -> {
                data - reverseValue
            }
            Operator.MINUS -> {
                if (onLeft) {
                    //(x - 100.00) = 89.00
                    data + reverseValue
                } else {
                    //(100 - x) = 34.00
                    reverseValue - data
                }
            }
            // Multiplication is inverted the same way on either side, so 2 * x = 100 gives
            // 50.00000000.
            Operator.MULTI -> {
                //x*2=100.00
                data.divide(CommonUtils.toBigDecimal(reverseValue), 8, RoundingMode.HALF_UP)
            }
            Operator.DIV -> {
                if (onLeft) {
                    //x/100=100
                    data * reverseValue
                } else {
                    //100/x=100
                    reverseValue.divide(data, 8, RoundingMode.HALF_UP)
                }
            }

            else -> throw UnsupportedOperationException(operator.toString())
        }

        // The inverted value recurses into the child that holds the key, until a VariableNode with
        // that key returns it.
        return if (onLeft) {
            this.getLeft()!!.evaluate(v, key)
        } else {
            this.getRight()!!.evaluate(v, key)
        }
    }
}
