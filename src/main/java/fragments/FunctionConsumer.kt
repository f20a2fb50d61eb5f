package fragments

import h1.a.t.f

/**
 * Adapts a Kotlin lambda to the f interface; apply passes its argument and the result through
 * unchanged.
 */
internal class FunctionConsumer(private val function: (Any?) -> Any?) : f<Any?, Any?> {
    override fun apply(o: Any?): Any? {
        return function.invoke(o)
    }
}
