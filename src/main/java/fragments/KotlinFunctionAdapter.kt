package fragments

import h1.a.t.f

/**
 * Lets a Kotlin lambda be passed where f is required. apply forwards to it.
 */
class KotlinFunctionAdapter(private val function: (Any?) -> Any?) : f<Any?, Any?> {


    override fun apply(t: Any?): Any? {
        return function(t)
    }
}
