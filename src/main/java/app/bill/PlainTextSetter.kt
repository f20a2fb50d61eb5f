/*
 * Shows the bound value's string form unchanged; a null value shows as "null".
 */
package app.bill

import android.widget.TextView

object PlainTextSetter: ValueBinder<TextView> {
    override fun bind(view: TextView, key: String?, value: Any?) {
        view.text = value.toString()
    }
}
