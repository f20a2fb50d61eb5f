package api

import androidx.lifecycle.Lifecycle
import io.reactivex.disposables.Disposable
import model.DisposableWrap

/**
 * 将Disposable与Lifecycle绑定，包装为DisposableWrap
 */
fun Disposable.bindToLife(lifecycle: Lifecycle): DisposableWrap =
        DisposableWrap(this, lifecycle)
