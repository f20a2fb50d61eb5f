package unnamed

import utils.CommonUtils

object ExpressionConstants {
    val floatRegex = CommonUtils.DECIMAL_PATTERN.toRegex()
    val intRegex = CommonUtils.INT_PATTERN.toRegex()
    /**
     * Every true or false word, in any parser, resolves to a new instance of one of these two literals.
     */
    val trueNode: BoolLiteral get() = BoolLiteral(true)
    val falseNode: BoolLiteral get() = BoolLiteral(false)
}
