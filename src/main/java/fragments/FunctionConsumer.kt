package fragments

import io.reactivex.functions.Function

/**
 * Adapts a Kotlin lambda to the Function interface; apply passes its argument and the result through
 * unchanged.
 */
internal class FunctionConsumer(private val function: (Any?) -> Any?) : Function<Any?, Any?> {
    override fun apply(o: Any): Any? {
        return function.invoke(o)
    }
}
