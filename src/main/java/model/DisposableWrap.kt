/*
 * Ties an RxJava Disposable to an Android Lifecycle: the wrapper registers itself as an observer
 * when constructed, disposes on ON_DESTROY, and detaches itself on any event once the disposable
 * is disposed.
 */
package model

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.disposables.Disposable

class DisposableWrap(private val disposable: Disposable, private val lifecycle: Lifecycle) : LifecycleObserver {

    init {
        lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        // The guard skips a second dispose when the disposable was already disposed elsewhere.
        if (!disposable.isDisposed()) {
            disposable.dispose()
        }
    }

    // Stops observing once the disposable has been disposed
    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    fun removeObserver() {
        if (disposable.isDisposed()) {
            lifecycle.removeObserver(this)
        }
    }
}
