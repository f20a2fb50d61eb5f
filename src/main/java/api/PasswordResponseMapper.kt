/*
 * Turns a SQL query result into a password check. Any returned row gives success 1 and a "correct"
 * message; no rows gives success 0 and a "wrong" message.
 */
package api

import entry.BaseResponse
import entry.SqlDataResponse
import io.reactivex.functions.Function

internal object PasswordResponseMapper : Function<SqlDataResponse, BaseResponse> {
    override fun apply(it: SqlDataResponse): BaseResponse {
        return BaseResponse().apply {
            success = if(it.data.isNotEmpty()) 1 else 0
            Result = if(it.data.isNotEmpty()) "密码正确" else "密码错误"
        }
    }

}
