package fragments

import h1.a.t.f

/**
 * Like Function1Adapter, but the lambda's result is never null.
 */
internal class Function1Wrapper(private val function: (Any) -> Any) : f<Any, Any> {
    override fun apply(t: Any): Any {
        return function.invoke(t)
    }
}
