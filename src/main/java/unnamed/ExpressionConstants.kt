package unnamed

import utils.CommonUtils

object ExpressionConstants {
    val floatRegex = CommonUtils.DECIMAL_PATTERN.toRegex()
    val intRegex = CommonUtils.INT_PATTERN.toRegex()
    /**
     * Every true or false word, in any parser, resolves to one of these same two instances.
     */
    val trueNode = BoolLiteral(true)
    val falseNode = BoolLiteral(false)
}
