package fragments

/**
 * Adapts a Kotlin lambda to interface f, forwarding apply unchanged.
 */
internal class FunctionWrapper(private val function: (Any?) -> Any?) : h1.a.t.f<Any?, Any?> {
    override fun apply(t: Any?): Any? {
        return function(t)
    }
}
