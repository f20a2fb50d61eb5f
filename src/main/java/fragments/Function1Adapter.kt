package fragments

import io.reactivex.functions.Function

/**
 * Lets a Kotlin lambda be passed where a Function is expected. apply may return null.
 */
internal class Function1Adapter(private val function: (Any) -> Any?) : Function<Any, Any?> {
		override fun apply(t: Any): Any? {
			return function.invoke(t)
		}
	}
