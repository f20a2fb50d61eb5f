package fragments

import h1.a.t.f

/**
 * Same forwarding as KotlinFunctionAdapter: apply returns the lambda's result.
 */
class KotlinFunctionAdapter2(private val function: (Any?) -> Any?) : f<Any?, Any?> {
    override fun apply(t: Any?): Any? {
        return function(t)
    }
}
