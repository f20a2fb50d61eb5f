package fragments

/**
 * Adapts a Kotlin lambda to interface Function, forwarding apply unchanged.
 */
internal class FunctionWrapper(private val function: (Any?) -> Any?) : io.reactivex.functions.Function<Any?, Any?> {
    override fun apply(t: Any): Any? {
        return function(t)
    }
}
