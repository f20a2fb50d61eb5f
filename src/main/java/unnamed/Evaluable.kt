/*
 * Declares two ways to get a value: evaluation with a fallback value and key, and direct reading.
 */
package unnamed

interface Evaluable<T> {
    fun evaluate(defaultValue: T, key: String): T
    fun getValue(): T
}
