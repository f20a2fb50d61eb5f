/*
 * Fragment whose validity check first hides preferentialLayout when mode is 1, then returns the
 * base check.
 */
package app.bill

import android.view.View
import android.widget.LinearLayout
import com.fensatra.light.R

class BillPreferentialFragment : BaseBillFragment2<BillPreferential>(), BillListView {
    override fun isValid(): Boolean {
        if (mode == 1) {
            view?.findViewById<LinearLayout>(R.id.preferentialLayout)?.visibility =
                View.GONE
        }
        return super.isValid()
    }
}
