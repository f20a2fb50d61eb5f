/*
 * Generic value lookup by key and index; getPair pairs them.
 */
package app.bill

interface BillValueProvider {
    fun <T> getValue(bill: String, billIndex: Int): T?
    fun getPair(key: String, billIndex: Int): Pair<String, Int> {
        return key to billIndex
    }
}
