package fragments

import io.reactivex.functions.Function

/**
 * Lets a Kotlin lambda be passed where a Function is required. apply forwards to it.
 */
class KotlinFunctionAdapter(private val function: (Any?) -> Any?) : Function<Any?, Any?> {


    override fun apply(t: Any): Any? {
        return function(t)
    }
}
