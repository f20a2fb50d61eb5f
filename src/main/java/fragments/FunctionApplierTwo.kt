package fragments

import io.reactivex.functions.Function

/**
 * Wraps a lambda as a Function. apply passes its argument on unchanged and returns the
 * lambda's result.
 */
internal class FunctionApplierTwo(private val function: (Any?)->Any?) : Function<Any, Any> {
    override fun apply(p0: Any): Any? {
        return function.invoke(p0)
     }

}
