/*
 * Single-method contract that computes a V from a data supply of K.
 */
package app.calc

fun interface Evaluator<K, V> {

    fun evaluate(dataSupply: DataSupply<out K>): V
}
