/*
 * Handles a dialog button by saving the bill's bundle to BillUtils.pendingBundle and starting
 * BluetoothMain for a result.
 */
package app.orderprint

import utils.BillUtils
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import app.bill.BillData
import com.fensatra.t1fxzyb.activity.BaseActivity
import com.fensatra.t1fxzyb.activity.BluetoothMain
internal class OpenBluetoothListener(
    private val context: Context,
    private val billData: BillData,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val intent = Intent(context, BluetoothMain::class.java)
        // The bill is kept in BillUtils.pendingBundle so the print can resume after BluetoothMain
        // returns.
        BillUtils.pendingBundle = billData.getBundle2()
        (context as BaseActivity).startActivityForResult(intent,
            if (billData.isWeighed) 1 else 0)
    }
}
