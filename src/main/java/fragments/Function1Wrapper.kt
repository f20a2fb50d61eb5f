/*
 * Adapts a non-null-returning Kotlin lambda to an RxJava Function.
 */
package fragments

import io.reactivex.functions.Function

internal class Function1Wrapper(private val function: (Any) -> Any) : Function<Any, Any> {
    override fun apply(t: Any): Any {
        return function.invoke(t)
    }
}
