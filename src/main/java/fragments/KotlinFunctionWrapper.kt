package fragments

import io.reactivex.functions.Function

/**
 * Adapts a Kotlin function to the reactive mapping function interface.
 */
internal class KotlinFunctionWrapper<T : Any?, R : Any>(private val function: (T) -> R) :
    Function<Any?, R> {
    override fun apply(t: Any): R {
        // The cast is unchecked; a wrong input type fails inside function.
        return function(t as T)
    }
}
