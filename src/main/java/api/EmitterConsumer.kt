/*
 * Forwards each received value to the wrapped emitter's onNext; dispatchThread uses it for the
 * source's items.
 */
package api

import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

/**
 * Emitter的回调
 */
internal class EmitterConsumer<T : Any>(private val emitter: ObservableEmitter<T>): Consumer<T> {
    override fun accept(t: T) {
        emitter.onNext(t)
    }
}
