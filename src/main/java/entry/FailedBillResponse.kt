/*
 * Same shape as BillResponse, except that Result here is a plain String.
 */
package entry

         data class  FailedBillResponse(
          val BillID: Int,
          val D1_Data: List<D1_Data>?,
          val Result: String,
          val success: Int
          )
