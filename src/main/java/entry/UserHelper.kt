/*
 * Restores the saved User from preferences, or builds one from an empty map when nothing is
 * stored.
 */
package entry

import android.content.Context
import com.google.gson.Gson
import utils.PreferenceHelper

object UserHelper {

    @JvmStatic
    fun fromPreference(context: Context): User {
        val userStr = PreferenceHelper.getAppValue(context, "user", "")
        return if (userStr.isNotEmpty()) Gson().fromJson(userStr, User::class.java) else User(mapOf())
    }

}
