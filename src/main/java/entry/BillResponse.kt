/*
 * A bill reply with its ID, a replaceable Result, a success code and nullable rows.
 */
package entry

data class BillResponse (
    val BillID : Int,
    var Result : Result,
    val success : Int,
    val D1_Data: List<D1_Data>?
)
