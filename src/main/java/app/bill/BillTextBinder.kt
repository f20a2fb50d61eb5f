/*
 * Sets a TextView's text to the value formatted by BaseBillFragment2.formatItemValue for the
 * captured fragment and shown item.
 */
package app.bill

import android.os.Looper
import android.view.View
import android.widget.TextView
import entry.BillShownItem

class BillTextBinder<V : View>(private val item:BillShownItem, private val fragment: BaseBillFragment2<*>,
                               holder:BaseBillFragment2.ItemHolder,
                               rule:AbstractBillItemRule) : ValueBinder<TextView>{

    override fun bind(view: TextView, key: String?, value: Any?) {
        // On the main thread the text is set at once; otherwise the same update is posted to the
        // view's queue.
        if(Looper.myLooper() == Looper.getMainLooper()){
            view.text = BaseBillFragment2.formatItemValue(fragment, item,value)
        }else {
            view.post(object : Runnable {
                override fun run() {
                    view.text = BaseBillFragment2.formatItemValue(fragment,item,value)
                }
            })
        }
    }

}
