/*
 * Dialog button handler that marks the order number held in a shared reference as submitted in
 * OrderCache.
 */
package app.bill

import android.content.DialogInterface
import app.calc.OrderCache
import kotlin.jvm.internal.Ref

class ConfirmClickListener(private val orderCache: OrderCache,
                           private val orderNo: Ref.ObjectRef<String>): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The ref is read at click time, so the latest number is used; the button that fired is
        // not checked.
        orderCache.markSubmitted("", orderNo.element, true, "", "")
    }

}
