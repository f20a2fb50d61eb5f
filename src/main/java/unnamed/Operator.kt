/*
 * Pairs each operator with its binding priority: multiply and divide 32, add and minus 16,
 * comparisons 4. toString returns the symbol.
 */
package unnamed

enum class Operator(val priority: Int, private val symbol: String) {
    ADD(16, "+"),
    MINUS(16, "-"),
    MULTI(32, "*"),
    DIV(32, "/"),
    EQUAL(4, "=="),
    UNEQUAL(4, "!="),
    BE(4, ">="),
    LE(4, "<="),
    BT(4, ">"),
    LT(4, "<");

    override fun toString(): String {
        return symbol
    }
}
