package app.bill

/**
 * P must be a presenter over the same G, so setPresenter only accepts a presenter matching this
 * view's type.
 */
interface BillView3<G, P : BillPresenter<G>> {
    fun setPresenter(presenter: P)

    fun setPermissions(permissions: MutableMap<String, Boolean>)

    fun refresh()

    fun isValid(): Boolean

    fun getKeys(): List<String>
}
