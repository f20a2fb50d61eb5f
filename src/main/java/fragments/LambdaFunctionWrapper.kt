package fragments

import h1.a.t.f

/**
 * Lets a Kotlin lambda serve as f. apply forwards t, null included, unchanged.
 */
internal class LambdaFunctionWrapper<T, R>(private val function: (T?) -> R?):
    f<T?, R?> {

    override fun apply(t: T?): R? {
        return function(t)
    }
}
