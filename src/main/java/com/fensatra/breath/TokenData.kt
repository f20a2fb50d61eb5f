/*
 * Holds a SignToken string, its ExpireTime and a numeric StaffId.
 */
package com.fensatra.breath

import androidx.annotation.Keep
import java.util.Date

@Keep
data class TokenData(
    val ExpireTime: Date,
    val SignToken: String,
    val StaffId: Int
)
