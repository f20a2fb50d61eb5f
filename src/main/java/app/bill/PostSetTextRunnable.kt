/*
 * Runnable that sets the text from the binder's getDisplayValue, using the binder's rule and key,
 * for off-main-thread binds.
 */
package app.bill

import android.widget.TextView

class PostSetTextRunnable(private val binder: StringTextBinder<*>, private val view:TextView, private val value: Any?):Runnable{
    override fun run() {
        view.text = binder.fragment.getDisplayValue(binder.rule, view, binder.key, value)
    }

}
