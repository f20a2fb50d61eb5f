package com.fensatra.breath

import androidx.annotation.Keep

/**
 * Envelope of every licence-server answer: StatusCode 200 means the call was accepted, info
 * carries the server's message and Data the payload.
 */
@Keep
data class BaseServerResponse<T>(
    val Data: T? = null,
    val StatusCode: Int = 0,
    val info: String? = null
) {
    /**
     * Throws the server's message unless the call was accepted.
     */
    fun requestSuccess(): Boolean {
        if (StatusCode != 200) throw IllegalStateException(info ?: "授权服务器拒绝请求:$StatusCode")
        return true
    }
}
