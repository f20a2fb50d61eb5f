package app.bill

/**
 * Extends BaseView with setQuantity, which takes an Int, and getCount, which returns one.
 */
interface ValueEditable: BaseView {
    fun setQuantity(value: Int)
    fun getCount(): Int
}
