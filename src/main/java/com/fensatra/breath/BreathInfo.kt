/*
 * Holds a server reply's ErrMessage text, success flag and session string.
 */
package com.fensatra.breath

import androidx.annotation.Keep

@Keep
data class BreathInfo(
    val ErrMessage: String = "",
    val success: Boolean = false,
    val szSession: String = ""
)
