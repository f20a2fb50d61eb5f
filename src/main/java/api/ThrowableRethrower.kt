/*
 * Rethrows each Throwable unchanged, as SilentErrorRethrower does, so the error escapes accept.
 */
package api

import io.reactivex.functions.Consumer

internal object ThrowableRethrower : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        throw t
    }

}
