/*
 * Adapts a Kotlin lambda to View.OnClickListener, forwarding the clicked view.
 */
package fragments

import android.view.View

class FunctionClickListener(private val callback:(View?) -> Unit): View.OnClickListener {
    override fun onClick(v: View?) {
        callback(v)
    }
}
