/*
 * A Consumer that rethrows every Throwable it receives, so the error propagates to whoever calls
 * accept.
 */
package api

import io.reactivex.functions.Consumer

internal object SilentErrorRethrower : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        throw t
    }

}
