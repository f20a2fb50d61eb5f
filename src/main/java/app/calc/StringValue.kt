/*
 * Reads the key's value as text, with null becoming an empty string, then applies transform.
 */
package app.calc

class StringValue(key: String) : TransformedField<String>(key) {

    override fun evaluate(dataSupply: DataSupply<out Any>): String {
        val value = dataSupply[key]
        return transform(value?.toString() ?: "", dataSupply)
    }
}
