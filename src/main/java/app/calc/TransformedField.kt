/*
 * Reads the value under key from a data supply, casts it unchecked to V, and passes it with the
 * supply to transform, which by default returns it unchanged.
 */
package app.calc

open class TransformedField<V>(val key: String) : Evaluator<Any, V> {

    override fun evaluate(dataSupply: DataSupply<out Any>): V {
        return transform(dataSupply.get(key) as V, dataSupply)
    }

    @Suppress("UNCHECKED_CAST")
    var transform: (V, DataSupply<*>) -> V = identityTransform as (V, DataSupply<*>) -> V

    companion object Defaults {
        @JvmField
        val identityTransform = { it: Any?, _: DataSupply<*> -> it }
    }

}
