package com.fensatra.breath

import androidx.annotation.Keep

/**
 * An account book the licence server has authorised: ID is sent with the platform login, DBName
 * is matched against the book chosen on the login screen.
 */
@Keep
data class ZtInfo(
    val ID: String = "",
    private val DBName: String = ""
) {
    fun getDBName() = DBName
}
