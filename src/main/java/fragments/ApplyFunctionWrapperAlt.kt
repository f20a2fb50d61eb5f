package fragments

import io.reactivex.functions.Function

/**
 * Adapts a Kotlin lambda to Function by forwarding apply's input and returning its result.
 */
private class ApplyFunctionWrapperAlt(private val function: (Any?) -> Any?) : Function<Any, Any> {
    override fun apply(t: Any): Any? {
        return function.invoke(t)
    }

}
