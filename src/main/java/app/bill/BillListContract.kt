package app.bill

import android.content.Context
import entry.BillShownItem

/**
 * List views give access to shown items by name and to read-only and enabled state.
 */
interface BillListContract<G,P: BillPresenter<G>>: BillView3<G,P> {
    fun getShownItem(name: String): BillShownItem
    fun setReadOnly(readOnly: Boolean)
    fun setEnabled(enabled: Boolean)
    fun getContext2(): Context
}
