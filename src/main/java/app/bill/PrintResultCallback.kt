/*
 * Print completion callback that clears the presenter's printing flag and toasts the message it
 * receives.
 */
package app.bill

import android.content.Context
import java.math.BigDecimal
import utils.DialogUtils

class PrintResultCallback(
    private val context: Context,
    private val presenter: BillPresenterBase<*, *, *>,
    amount: BigDecimal
) : (String, Exception?) -> Unit {

    override fun invoke(msg: String, ex: Exception?) {
        // Cleared before the toast, whatever the message or exception.
        presenter.isPrinting = false
        DialogUtils.showToast(context, msg)
    }
}
