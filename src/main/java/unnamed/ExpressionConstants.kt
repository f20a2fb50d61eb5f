package unnamed

import utils.Misc

object ExpressionConstants {
    val floatRegex = Misc.FLOAT_PATTERN.toRegex()
    val intRegex = Misc.INT_PATTERN.toRegex()
    /**
     * Every true or false word, in any parser, resolves to one of these same two instances.
     */
    val trueNode = BoolLiteral(true)
    val falseNode = BoolLiteral(false)
}
