/*
 * Creates a JsonBuilder over the bundle, runs the given block on it to add sections, and returns
 * it without building the JSON.
 */
package app.calc

import android.os.Bundle

object JsonBuilders {
    fun build(dataBundle: Bundle, build: JsonBuilder.() -> Unit): JsonBuilder {
        val jason = JsonBuilder(dataBundle)
        build.invoke(jason)
        return jason
    }
}
