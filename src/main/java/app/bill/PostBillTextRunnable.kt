/*
 * Runnable that applies BillTextBinder2's formatted text to the view, posted when binding happens
 * off the main thread.
 */
package app.bill

import android.widget.TextView

class PostBillTextRunnable(private val binder: BillTextBinder2<*>, private val view:TextView, private val value: Any?):Runnable{
    override fun run() {
        view.text = BaseBillFragment2.formatItemValue(binder.fragment, binder.item,value)
    }

}
