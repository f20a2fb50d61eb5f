/*
 * Turns an expression string into a tree of Expression nodes lazily, the first time evaluate,
 * getValue, evaluateInt, toString or getVariables is called. nextToken scans one token from the
 * shared position, parseNext folds each new token into current with combine, and resolveCurrent
 * climbs parent links to the root. Round and curly brackets start a nested parser through
 * GroupNode, while square and full-width brackets hand their text to the BillValueProvider. Every
 * name found along the way is collected in variables. All readers advance the same position, so
 * tokens can only be read in text order.
 */
package unnamed

import app.bill.BillValueProvider

internal class ExpressionParser<T>(private val input: String, private val convert: BillValueProvider) : Evaluable<T> {
    /**
     * Index of the next unread character. Parsing runs to the end of the input, so once position
     * reaches the end it also shows that the tree has been built.
     */
    private var position = 0
    /**
     * Counter passed to getPair for each variable bracket in this parser's own text: the first
     * bracket gets 0 and the next gets 1. Nested groups have their own parser and their own
     * counter.
     */
    private var index = 0
    /**
     * Holds the node that the latest combine returned, which may sit below the root.
     */
    private lateinit var current: Expression<*, *>
    /**
     * Names from variable brackets and nested groups. Being a set, repeated names are stored once.
     */
    private val variables = mutableSetOf<String>()

    private fun isEnd(): Boolean {
        val length = input.length
        return position >= length
    }

    // Parses the input if needed and climbs from the last node up to the root of the tree
    private fun resolveCurrent(): Expression<*, *> {
        // Does nothing once the input is consumed, so repeated calls reuse the tree that was
        // already built.
        parseNext()
        while (current.getParent() != null) {
            current = current.getParent() as Expression<*, *>
        }
        return current
    }

    private fun nextToken(): Expression<*, *>? {
        while (position < input.length) {
            val char = input[position]
            when {
                // readNumber does not move position, so its length is added here. Text that
                // matches intRegex in full becomes a Long literal; any other text becomes a Double
                // literal.
                Character.isDigit(char) -> {
                    val expression = readNumber()
                    position += expression.length
                    return if (ExpressionConstants.intRegex.matches(expression)) {
                        NumberLiteral(expression.toLong())
                    } else {
                        NumberLiteral(expression.toDouble())
                    }
                }
                char == '+' -> {
                    position++
                    return ArithmeticNode(Operator.ADD)
                }
                char == '-' -> {
                    position++
                    return ArithmeticNode(Operator.MINUS)
                }
                char == '*' -> {
                    position++
                    return ArithmeticNode(Operator.MULTI)
                }
                char == '/' -> {
                    position++
                    return ArithmeticNode(Operator.DIV)
                }
                // The opener is already skipped, so readGroup starts at depth 1. Asking the new
                // group for its variables makes the nested parser parse at once.
                char == '(' -> {
                    position++
                    return GroupNode<T>(readGroup('(', ')'), convert, '(', ')').also { variables += it.getVariables() }
                }
                char == '{' -> {
                    position++
                    return GroupNode<T>(readGroup('{', '}'), convert, '{', '}').also { variables += it.getVariables() }
                }
                // The bracket text and the running index go to getPair. The pair's first value is
                // recorded as the variable name, and both values build the VariableNode.
                char == '[' -> {
                    position++
                    val readGroup = readGroup('[', ']')
                    val variable = convert.getPair(readGroup, index++)

                    variables += variable.first
                    return VariableNode<T>(variable.first, variable.second, convert)
                }
                // Handled the same way as the square bracket, using the full-width bracket pair.
                char == '【' -> {
                    position++
                    val readGroup = readGroup('【', '】')
                    val variable = convert.getPair(readGroup, index++)

                    variables += variable.first
                    return VariableNode<T>(variable.first, variable.second, convert)
                }
                // The start and end characters are the same here, and readGroup tests for the end
                // first, so the next quote closes the string. There is no escaping.
                char == '"' -> {
                    position++
                    return StringLiteral(readGroup('"', '"'))
                }
                char == '\'' -> {
                    position++
                    return StringLiteral(readGroup('\'', '\''))
                }
                // A single '=' is not an operator; only "==" is accepted, and anything else
                // throws.
                char == '=' -> {
                    position++
                    if (input[position++] == '=') {
                        return ComparisonNode(Operator.EQUAL)
                    }
                    throw IllegalAccessException("错误的表达式" + this.input)
                }
                // If '=' follows, the result is UNEQUAL; otherwise the '!' alone gives a NotNode.
                char == '!' -> {
                    position++
                    if (input[position] == '=') {
                        position++
                        return ComparisonNode(Operator.UNEQUAL)
                    }
                    val notNode = NotNode()
                    return notNode
                }
                char == '>' -> {
                    position++
                    return if (input[position] == '=') {
                        position++
                        CompareExpression(Operator.BE)
                    } else {
                        CompareExpression(Operator.BT)
                    }
                }
                char == '<' -> {
                    position++
                    return if (input[position] == '=') {
                        position++
                        CompareExpression(Operator.LE)
                    } else {
                        CompareExpression(Operator.LT)
                    }
                }
                // A single or a doubled '&' both give AndExpression, and the '|' branch below
                // treats '|' the same way.
                char == '&' -> {
                    position++
                    if (input[position] == '&') {
                        position++
                    }
                    return AndExpression()
                }
                char == '|' -> {
                    position++
                    if (input[position] == '|') {
                        position++
                    }
                    return OrNode()
                }
            }

            // Whitespace is skipped. Any other character that no branch above handles is passed to
            // readWord.
            if (char.isWhitespace()) {
                position++
            } else {
                return readWord()
            }
        }

        // Reached only when the input has no more tokens.
        return null
    }

    private fun parseNext() {
        if (isEnd()) {
            return
        }

        // The first token is required. Each later token is combined into current, and the node
        // that combine returns becomes the new current.
        var token: Expression<*, *>? = nextToken() ?: throw IllegalArgumentException("表达式错误")
        current = token!!
        token = nextToken()
        while (token != null) {
            current = current combine token
            token = nextToken()
        }
    }

    /**
     * Reads a run of lowercase ASCII letters. If the word is empty, for example at an uppercase
     * letter, it is not one of the keywords, so the call throws with that word.
     */
    private fun readWord(): Expression<T, T> {
        val start = position
        var index = position
        while (index < input.length) {
            val char = input[index]
            if ('a' <= char && 'z' >= char) {
                index++
                continue
            }

            break
        }

        position = index

        val word = input.substring(start, index)

        // The conditional pulls in up to three following tokens. For "if (c) (a) else (b)" these
        // are the group c, the group a, and then "else", which yields the group b.
        return if ("if" == word || "case" == word) {
            ConditionalExpression<T>().apply {
                nextToken()?.also { token ->
                    combine(token)
                }

                nextToken()?.also { token ->
                    combine(token)
                }

                nextToken()?.also { token ->
                    combine(token)
                }
            }
        } else if ("else" == word || "default" == word) {
            // The keyword itself is dropped and the token after it is returned in its place.
            nextToken() as Expression<T, T>
        } else if ("true" == word) {
            ExpressionConstants.trueNode as Expression<T, T>
        } else if ("false" == word) {
            ExpressionConstants.falseNode as Expression<T, T>
        } else {
            throw IllegalArgumentException("表达式错误" + word)

        }
    }

    private fun readNumber(): String {
        // Searches from position without moving it; the caller then advances by the match length.
        return ExpressionConstants.floatRegex.find(input, position)!!.value
    }

    override fun toString(): String {
        return resolveCurrent().toString()
    }

    /**
     * Counts on the root node of the full tree for the given key.
     */
    fun evaluateInt(key: String): Int {
        return resolveCurrent().count(key)
    }

    /**
     * Forces a full parse so that variables from brackets and nested groups are all gathered
     * first.
     */
    fun getVariables(): Set<String> {
        if (!isEnd()) {
            parseNext()
        }

        return variables
    }

    // Reads up to the matching closing character, honouring nested pairs
    private fun readGroup(start: Char, end: Char): String {
        // For the text after '(' in "(a(b))": the inner '(' raises count to 2 and the two ')'
        // bring it to 0. The result is "a(b)", and position ends past the outer ')'. If the input
        // runs out before count reaches 0, the call throws.
        var count = 1
        val firstPosition = position

        while (position < input.length && count != 0) {
            when (input[position++]) {
                end -> count--
                start -> count++
            }
        }

        if (count != 0) {
            throw IllegalArgumentException("表达式错误")
        }

        return input.substring(firstPosition, position - 1)
    }

    override fun evaluate(defaultValue: T, key: String): T {
        // Casts the root to return T; no check is made that the root's type matches T.
        return (resolveCurrent() as Expression<*, T>).evaluate(defaultValue, key)
    }

    override fun getValue(): T {
        return resolveCurrent().getValue() as T
    }
}
