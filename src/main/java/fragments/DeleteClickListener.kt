/*
 * Click handler that deletes one entry of a BillExtraA fragment. When isSkipConfirm is set it
 * deletes by position at once; otherwise it shows a message dialog whose listener deletes by map.
 */
package fragments

import android.content.DialogInterface
import android.view.View
import utils.DialogUtils

internal class DeleteClickListener(
    private val fragment: BillExtraA,
    private val map: Map<*, *>,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (!fragment.isSkipConfirm) {
            DialogUtils.showMessageDialog(
                fragment.context,
                "确认删除该分量验货单?",
                ConfirmClickListener()
            )
        } else {
            fragment.deleteItemAt(position)
        }
    }

    private inner class ConfirmClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            fragment.deleteItem(map)
        }
    }
}
