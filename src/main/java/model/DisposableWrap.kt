package model

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import h1.a.s.b

class DisposableWrap(private val disposable: b, private val lifecycle: Lifecycle) : LifecycleObserver {

    init {
        lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        if (!disposable.ʾ()) {
            disposable.ʽ()
        }
    }

    // Stops observing once the disposable has been disposed
    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    fun removeObserver() {
        if (disposable.ʾ()) {
            lifecycle.removeObserver(this)
        }
    }
}
