/*
 * Lookup of nullable values of V by string key, read by evaluators.
 */
package app.calc

interface DataSupply<V> {
    operator fun get(key: String): V?
}
