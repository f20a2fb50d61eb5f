/*
 * Holds one result record made of three strings and four integer fields.
 */
package entry

data class Result(
    val GUID: String,
    val Mess: String,
    val Re: Int,
    val o_BillID: Int,
    val 审核完成: Int,
    val o_BillSN: String,
    val Result: Int
)
