package app.bill

import android.widget.TextView
import utils.Misc

/**
 * This shared stateless binder shows any value through Misc.formatString.
 */
object TextSetter : ValueBinder<TextView> {
    override fun setValue(view: TextView, field: String, value: Any?) {
        view.text = Misc.formatString(value)
    }
}
