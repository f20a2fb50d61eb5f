/*
 * Adapts a Kotlin lambda to View.OnClickListener, passing each clicked view to it.
 */
package fragments

import android.view.View

internal class LambdaClickListener(private val callback: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        callback(v)
    }
}
