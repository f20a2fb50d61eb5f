/*
 * Evaluates the key as an expression over the supply, converts it to Long, then applies transform.
 */
package app.calc

class LongKeyedField(key: String) : TransformedField<Long>(key) {


    override fun evaluate(dataSupply: DataSupply<out Any>) : Long {
        return transform(ExpressionParser(key, dataSupply).evaluate().toLong(), dataSupply)
    }

}
