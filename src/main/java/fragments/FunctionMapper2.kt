package fragments

import io.reactivex.functions.Function

/**
 * Lets a plain lambda be passed where a Function is expected; apply just calls it.
 */
class FunctionMapper2<T,R>(private val func: (T) -> R) : Function<T,R> {

    override fun apply(t: T & Any): R {
        return func.invoke(t)
    }


}
