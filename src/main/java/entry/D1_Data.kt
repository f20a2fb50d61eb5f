/*
 * One D1 row: Gson fills these fields from the JSON keys COLUMN2, COLUMN3 and COLUMN4.
 */
package entry

import com.google.gson.annotations.SerializedName

data class D1_Data (
    @SerializedName("COLUMN2")
    val code : Int,
    @SerializedName("COLUMN3")
    val index : Any,
    @SerializedName("COLUMN4")
    val index1 : Int

)
