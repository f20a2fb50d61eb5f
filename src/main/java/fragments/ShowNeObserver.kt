/*
 * Property delegate for OrderSelectFragment's showNe: after every assignment, even one with an
 * unchanged value, it keeps the change button and total count hidden and relabels the button.
 */
package fragments

import android.view.View
import android.widget.TextView
import com.fensatra.light.R
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ShowNeObserver(val ft: Boolean, initialValue: Boolean, private val fragment: OrderSelectFragment) :
    ObservableProperty<Boolean>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        val n = newValue
        val tv = fragment.datePopup.getContentView().findViewById<TextView>(R.id.change)
        tv.setVisibility(View.GONE)
        val totalSize = fragment.requireView().findViewById<TextView>(com.fensatra.light.R.id.totalcount)
        totalSize.setVisibility(View.GONE)
        // true shows "显示所有订单"; false shows "显示未执行完订单商品".
        tv.setText(if (n) "显示所有订单" else "显示未执行完订单商品")
    }
}
