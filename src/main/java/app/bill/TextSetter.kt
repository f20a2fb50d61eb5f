package app.bill

import utils.CommonUtils
import android.widget.TextView
/**
 * This shared stateless binder shows any value through CommonUtils.formatMoneyDefault.
 */
object TextSetter : ValueBinder<TextView> {
    override fun bind(view: TextView, field: String?, value: Any?) {
        view.text = CommonUtils.formatMoneyDefault(value)
    }
}
