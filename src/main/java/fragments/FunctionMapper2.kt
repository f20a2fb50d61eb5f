package fragments

import h1.a.t.f

/**
 * Lets a plain lambda be passed where f is expected; apply just calls it.
 */
class FunctionMapper2<T,R>(private val func: (T) -> R) : f<T,R> {

    override fun apply(t: T): R {
        return func.invoke(t)
    }


}
