/*
 * Adapts a Kotlin function into an RxJava Function that passes each applied value straight through
 * to it.
 */
package fragments

import io.reactivex.functions.Function

internal class FunctionAdapter(private val function: (Any?) -> Any?) : Function<Any?, Any?> {
    override fun apply(o: Any): Any? {
        return function.invoke(o)
    }
}
