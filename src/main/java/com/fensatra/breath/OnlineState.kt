/*
 * Online-status reply with ErrMessage, IsOnLine flag and success flag.
 */
package com.fensatra.breath

import androidx.annotation.Keep

@Keep
data class OnlineState(
    val ErrMessage: String = "",
    val IsOnLine: Boolean = false,
    val success: Boolean = false
)
