/*
 * Rx consumer for a print result that toasts the outcome and optionally leaves the bill. The
 * outcome is fixed by the success and exitAfter values given at construction.
 */
package app.bill

import android.os.Bundle
import app.orderprint.Printer
import io.reactivex.functions.Consumer
import utils.DialogUtils

class PrintResultHandler(private val presenter: BillPresenterBase<*, *, *>,
                         printer: Printer,
                         mData: Bundle,
                         private val success: Boolean,
                         private val exitAfter: Boolean
) : Consumer<Boolean> {
    override fun accept(ret: Boolean) {
        // The branch follows the success value given at construction.
        if (success) {
            // A toast appears only while the presenter's page 0 is visible.
            if (presenter.getFragment2(0).isVisible) {
                DialogUtils.showToast(presenter.master.context2, "打印成功")
            }
            if (exitAfter) {
                // Success takes exitBillNow, while failure below takes exitBill.
                presenter.exitBillNow()
            }
        } else {
            if (presenter.getFragment2(0).isVisible) {
                DialogUtils.showToast(presenter.master.context2, "打印失败")
            }
            if (exitAfter) {
                presenter.exitBill()
            }
        }
    }
}
