/*
 * Describes the logged-in user, built either from a login result map or from JSON, and kept as
 * JSON under the "user" preference key.
 */
package entry

import android.content.Context
import com.google.gson.Gson
import utils.CommonUtils
import utils.PreferenceHelper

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
) {

    /**
     * Absent text keys become empty strings; numeric and flag fields go through CommonUtils, so
     * their defaults for absent keys depend on it.
     */
    constructor(loginMap: Map<String, String>) : this(
        id = CommonUtils.toInt(loginMap["UserID"]),
        empName = loginMap["职员名称"] ?: "",
        empId = CommonUtils.toInt(loginMap["职员ID"]),
        groupId = CommonUtils.toInt(loginMap["机构ID"]),
        stop = CommonUtils.isTrue(loginMap["机构停用标识"]),
        groupName = loginMap["机构名称"] ?: "",
        multiCoin = CommonUtils.isTrue(loginMap["多币种管理"]),
        departId = CommonUtils.toInt(loginMap["部门ID"]),
        departName = loginMap["部门名称"] ?: "",
        branchSupport = CommonUtils.isTrue(loginMap["启用分支机构"])
    )

    fun saveToPreference(context: Context) {
        // Serializes every property; UserHelper.fromPreference reads this same key back.
        PreferenceHelper.putAppValue(context, "user", Gson().toJson(this))
    }

}
