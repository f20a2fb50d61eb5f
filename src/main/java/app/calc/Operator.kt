/*
 * Operator kinds ranked by binding strength: prefix and postfix 3, multiply and divide 2, add and
 * subtract 1, elvis 0, and none -1.
 */
package app.calc

sealed class Operator(var precedence: Int) {
    /**
     * These instances are shared, and precedence is a var, so changing one affects every holder.
     */
    companion object {
        val prefix = PrefixOperator()
        val postfix = PostfixOperator()
        val none = NoneOperator()
    }


    class PrefixOperator : Operator(3)

    class PostfixOperator : Operator(3)

    class NoneOperator : Operator(-1)

    class AddOperator : Operator(1)

    class SubtractOperator : Operator(1)

    class MultiplyOperator : Operator(2)

    class DivideOperator : Operator(2)

    class ElvisOperator : Operator(0)

}
