/*
 * Evaluates its key as an expression against the data supply, truncates the result to Int, and
 * then applies the field's transform.
 */
package app.calc

class IntegerEntry(key: String) : TransformedField<Int>(key) {

    override fun evaluate(dataSupply: DataSupply<out Any>): Int {
        val value = ExpressionParser(key, dataSupply).evaluate().toInt()
        return transform(value, dataSupply)
    }

}
