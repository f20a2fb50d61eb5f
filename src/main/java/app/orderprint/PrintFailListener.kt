/*
 * A dialog button handler that throws IllegalArgumentException with a fixed message on every
 * click.
 */
package app.orderprint

import android.content.DialogInterface

object PrintFailListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        throw IllegalArgumentException("打印失败")
    }
}
