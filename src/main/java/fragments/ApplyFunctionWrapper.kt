package fragments

import h1.a.t.f

/**
 * Adapts a Kotlin lambda to f by forwarding apply's input and returning its result.
 */
private class ApplyFunctionWrapper(private val function: (Any?) -> Any?) : f<Any, Any> {
    override fun apply(t: Any?): Any? {
        return function.invoke(t)
    }

}
