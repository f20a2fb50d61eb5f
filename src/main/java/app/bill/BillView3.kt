package app.bill

/**
 * P is the presenter this view is bound to; setPresenter only accepts a presenter of that
 * type.
 */
interface BillView3<G, P : BillView2<*>?> {
    fun setPresenter(presenter: P)

    fun setPermissions(permissions: Map<String, Boolean>)

    fun refresh()

    fun isValid(): Boolean

    fun getKeys(): List<String>
}
