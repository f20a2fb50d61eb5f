/*
 * Response model carrying a single Key string, read through Gson.
 */
package entry

import com.google.gson.annotations.SerializedName

data class Token(
    @SerializedName("Key")
    val key: String
) : BaseResponse()
