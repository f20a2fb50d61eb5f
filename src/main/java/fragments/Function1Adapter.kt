package fragments

import h1.a.t.f

/**
 * Lets a Kotlin lambda be passed where f is expected. apply may return null.
 */
internal class Function1Adapter(private val function: (Any) -> Any?) : f<Any, Any?> {
		override fun apply(t: Any): Any? {
			return function.invoke(t)
		}
	}
