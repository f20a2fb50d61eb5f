/*
 * Holds a bill reply: an integer bill ID plus result and success strings.
 */
package entry

data class NormalBillResp(
    val BillID: Int,
    val Result: String,
    val success: String
)
