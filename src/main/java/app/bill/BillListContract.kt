package app.bill

import android.content.Context
import entry.BillShownItem

/**
 * List views give access to shown items by name and to read-only and enabled state. They are
 * bill fragment contracts too, so a presenter may hold one as its goods list (BillEditPresenter).
 */
interface BillListContract<G, P : BillView2<*>?> : BillFragmentContract<P> {
    fun getShownItem(name: String): BillShownItem?
    fun setReadOnly(readOnly: Boolean)
    fun setEnabled(enabled: Boolean)
    val context2: Context?
}
