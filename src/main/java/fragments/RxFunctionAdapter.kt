package fragments

import io.reactivex.functions.Function

/**
 * Lets a Kotlin lambda be passed where a Function is expected.
 */
internal class RxFunctionAdapter<T, R>(private val function: (T) -> R) : Function<T, R> {
    override fun apply(t: T & Any): R = function(t)
}
