package app.bill

import android.view.View

/**
 * Shows a bill value in a view. BindingHelper calls it whenever the value under key is bound or
 * changes; the view's tag holds the binder that was used.
 */
fun interface ValueBinder<V : View> {
    fun bind(view: V, key: String?, value: Any?)
}
