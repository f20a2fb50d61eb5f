/*
 * Converts the expression once into postfix order, then evaluates that order on a BigDecimal
 * stack. Parentheses never reach the operator stack; each level instead adds 3 to the precedence
 * of the operators created inside it. Operands are integer literals or keys read from the data
 * supply. A parallel label stack keeps each raw operand's text so `?:` can test whether its left
 * key has a value. Parsing consumes position and output, so each instance yields one result.
 */
package app.calc

import app.calc.Operator.AddOperator
import app.calc.Operator.DivideOperator
import app.calc.Operator.ElvisOperator
import app.calc.Operator.MultiplyOperator
import app.calc.Operator.NoneOperator
import app.calc.Operator.PostfixOperator
import app.calc.Operator.PrefixOperator
import app.calc.Operator.SubtractOperator
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayDeque
import java.util.Stack
import utils.CommonUtils

/**
 * Evaluates an arithmetic expression (+, -, *, /, parentheses and `?:`) whose
 * operands are numbers or keys looked up in the data supply.
 */
class ExpressionParser(
    private val expression: String,
    dataSupply: DataSupply<*>
) {

    private val dataSupply: DataSupply<Any>
    private var position: Int = 0
    // Added to operator precedence for every enclosing pair of parentheses.
    private var depth: Int = 0

    private val output: ArrayDeque<OperatorTerm> = ArrayDeque()

    init {
        @Suppress("UNCHECKED_CAST")
        this.dataSupply = dataSupply as DataSupply<Any>
    }

    @Suppress("NAME_SHADOWING")
    private fun readOperand() {
        // Scans with a local copy and stores it back afterwards, so the substring below can still
        // start at the old this.position.
        var position = position
        val expression = expression

        // Any character that is not an operator or parenthesis, spaces included, belongs to the
        // operand, and trim drops the spaces, so "a + b" yields "a" and "b".
        while (position < expression.length) {
            val operator = operatorFor(expression[position])
            if (operator is NoneOperator) {
                position++
            } else {
                break
            }
        }
        val name = expression.substring(this.position, position).trim()
        output.add(OperatorTerm(Operator.none, name))
        this.position = position
    }

    // Converts the expression into postfix order in `output`.
    private fun toPostfix() {
        val stack = Stack<Operator>()
        var operator: Operator
        val expression = expression
        while (position < expression.length) {
            operator = operatorFor(expression[position])
            // In "(a+b)*c" the + is created with 3 added to its precedence while the * gets
            // nothing added.
            if (operator is PrefixOperator) {
                depth += 3
                position++
                continue
            }
            if (operator is PostfixOperator) {
                depth -= 3
                position++
                continue
            }
            if (operator is ElvisOperator) {
                // A '?' not followed by ':' is skipped, and "?:" is consumed as a pair.
                if (position + 1 >= expression.length || expression[position + 1] != ':') {
                    position++
                    continue
                }
                // The elvis operator is pushed without popping anything, unlike the binary
                // operators below.
                stack.push(operator)
                position += 2
                continue
            }
            if (operator is NoneOperator) {
                readOperand()
                continue
            }
            // Pops operators of equal or higher precedence first, so same-level operators are
            // left-associative: "a-b-c" becomes a b - c -.
            while (!stack.isEmpty() && operator.precedence <= stack.peek().precedence) {
                output.add(OperatorTerm(stack.pop()))
            }
            stack.push(operator)
            position++
        }
        while (!stack.isEmpty()) {
            output.add(OperatorTerm(stack.pop()))
        }
    }

    fun evaluate(): Number {
        toPostfix()

        val stack = Stack<BigDecimal>()
        val labels = Stack<String>()
        while (!output.isEmpty()) {
            val operatorTerm = output.pop()
            if (operatorTerm.hasPrecedence()) {
                val value2 = stack.pop()
                val value1 = stack.pop()
                labels.pop()
                val label = labels.pop()
                labels.push("")
                // Division keeps 8 decimal places with HALF_UP, so 1/3 gives 0.33333333; a zero
                // divisor throws ArithmeticException.
                when (operatorTerm.operator) {
                    is AddOperator -> stack.push(value1.add(value2))
                    is SubtractOperator -> stack.push(value1.subtract(value2))
                    is MultiplyOperator -> stack.push(value1.multiply(value2))
                    is DivideOperator -> stack.push(
                        value1.divide(
                            value2,
                            8,
                            RoundingMode.HALF_UP
                        )
                    )

                    is ElvisOperator -> stack.push(
                        if (dataSupply[label] == null) {
                            // For "a?:b", b is chosen when the data supply has no value for key a;
                            // otherwise a's value is used.
                            value2
                        } else {
                            value1
                        }
                    )

                    else -> {
                    }
                }
            } else {
                val value = operatorTerm.value!!
                labels.push(value)
                // Integer literals are parsed directly; any other operand text is looked up as a
                // key and converted by CommonUtils.toBigDecimal.
                if (CommonUtils.INT_PATTERN.matcher(value).matches()) {
                    stack.push(CommonUtils.toBigDecimal(value))
                    continue
                }
                stack.push(CommonUtils.toBigDecimal(dataSupply[value]))
            }
        }
        // The value left on the stack is the result; an expression with no operand leaves the
        // stack empty, and pop throws EmptyStackException.
        return stack.pop()
    }

    private fun operatorFor(c: Char): Operator {
        val result: Operator = when (c) {
            '(' -> Operator.prefix
            ')' -> Operator.postfix
            '*' -> MultiplyOperator()
            '/' -> DivideOperator()
            '+' -> AddOperator()
            '-' -> SubtractOperator()
            '?' -> ElvisOperator()
            else -> Operator.none
        }
        // Each binary or elvis operator is a fresh instance, so adding depth changes only this
        // occurrence; the shared prefix, postfix and none operators come back unchanged.
        if (result is AddOperator || result is SubtractOperator) {
            result.precedence += depth
        } else if (result is MultiplyOperator || result is DivideOperator) {
            result.precedence += depth
        } else if (result is ElvisOperator) {
            result.precedence += depth
        }
        return result
    }

}
