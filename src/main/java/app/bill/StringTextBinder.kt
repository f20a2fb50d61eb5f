/*
 * Binds text from fragment.getDisplayValue using the constructor's rule and key, ignoring bind's
 * key argument; off the main thread, PostSetTextRunnable applies it.
 */
package app.bill

import android.os.Looper
import android.view.View
import android.widget.TextView

class StringTextBinder<V : View> (val fragment: BaseBillFragment2<*>, val rule:AbstractBillItemRule, val key:String): ValueBinder<TextView>{

    override fun bind(view: TextView, key: String?, value: Any?) {
        if(Looper.myLooper() == Looper.getMainLooper()){
            view.text = fragment.getDisplayValue(rule,view,this.key,value)
        }else {
            view.post(PostSetTextRunnable(this, view, value))
        }
    }
}
