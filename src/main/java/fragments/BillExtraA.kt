package fragments

import android.content.Context

/**
 * A list of bills whose rows can be deleted through [DeleteClickListener]: either at once by
 * position (when [isSkipConfirm] is set) or, after the user confirms, by the row's data.
 */
interface BillExtraA {
    val isSkipConfirm: Boolean

    val context: Context?

    fun deleteItemAt(position: Int)

    fun deleteItem(map: Map<*, *>)
}
