/*
 * Login reply with ErrMessage, success, onlineUserRepeart flag and session string.
 */
package com.fensatra.breath

import androidx.annotation.Keep

@Keep
data class LoginInfo(
    val ErrMessage: String,
    val success: Boolean,
    val onlineUserRepeart: Boolean = false,
    val szSession: String
)
