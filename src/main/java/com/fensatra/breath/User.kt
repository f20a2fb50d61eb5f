package com.fensatra.breath

import androidx.annotation.Keep

/**
 * Has no defaults, so every field is required at construction.
 */
@Keep
data class User(
    val id: Int,
    val empName: String,
    val empId: Int,
    val groupId: Int,
    val stop: Boolean,
    val groupName: String,
    val multiCoin: Boolean,
    val departId: Int,
    val departName: String,
    val branchSupport: Boolean
)
