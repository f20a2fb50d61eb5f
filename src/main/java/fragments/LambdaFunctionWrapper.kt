package fragments

import io.reactivex.functions.Function

/**
 * Lets a Kotlin lambda serve as a Function. apply forwards t unchanged.
 */
internal class LambdaFunctionWrapper<T, R>(private val function: (T?) -> R?):
    Function<T?, R?> {

    override fun apply(t: T & Any): R? {
        return function(t)
    }
}
