/*
 * Does the same formatted-text binding as BillTextBinder, with public fields so that
 * PostBillTextRunnable can read them.
 */
package app.bill

import android.os.Looper
import android.view.View
import android.widget.TextView
import entry.BillShownItem

class BillTextBinder2<V : View> (val fragment: BaseBillFragment2<*>, val item:BillShownItem): ValueBinder<TextView> {

    override fun bind(view: TextView, key: String?, value: Any?) {
        if(Looper.myLooper() == Looper.getMainLooper()){
            view.text = BaseBillFragment2.formatItemValue(fragment,item,value)
        }else {
            // Off the main thread, the update is deferred to the view's queue.
            view.post(PostBillTextRunnable(this, view, value))
        }
    }
}
