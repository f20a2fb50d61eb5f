package fragments

import io.reactivex.functions.Function

/** Wraps a Kotlin function so it can be passed where an RxJava [Function] is expected. */
internal class FunctionAdapter3(private val function: (Any) -> Any) : Function<Any, Any> {

    /**
     * Passes the argument straight through and returns the result unchanged. Exceptions from the
     * function propagate to the caller.
     */
    override fun apply(o: Any): Any {
        return function.invoke(o)
    }
}
