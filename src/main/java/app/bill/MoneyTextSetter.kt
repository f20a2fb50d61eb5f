/*
 * Formats any bound value as money with the default format before showing it.
 */
package app.bill

import android.widget.TextView
import utils.CommonUtils

object MoneyTextSetter: ValueBinder<TextView> {
    override fun bind(view: TextView, key: String?, value: Any?) {
        view.text = CommonUtils.formatMoneyDefault(value)
    }
}
