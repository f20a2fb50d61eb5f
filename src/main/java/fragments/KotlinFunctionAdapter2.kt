/*
 * Wraps a Kotlin lambda as an RxJava Function; apply forwards each argument.
 */
package fragments

import io.reactivex.functions.Function

class KotlinFunctionAdapter2(private val function: (Any?) -> Any?) : Function<Any?, Any?> {
    override fun apply(t: Any): Any? {
        return function(t)
    }
}
