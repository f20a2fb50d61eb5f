package fragments

import h1.a.t.f

/**
 * Lets a Kotlin lambda be passed where f is expected.
 */
internal class RxFunctionAdapter<T, R>(private val function: (T) -> R) : f<T, R> {
    override fun apply(t: T): R = function(t)
}
