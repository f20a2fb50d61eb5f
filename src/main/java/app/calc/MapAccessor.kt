/*
 * Reads map values as strings; missing keys and null values yield null.
 */
package app.calc

class MapAccessor(map: Map<String, Any?>) : DataSupply<String> {
    private val values = map
    override fun get(key: String): String? {
        return values[key]?.toString()
    }

}
