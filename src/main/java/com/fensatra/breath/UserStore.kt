/*
 * Parses the JSON stored under the "user" preference key into a User with Gson.
 */
package com.fensatra.breath

import android.content.SharedPreferences
import com.google.gson.Gson
import entry.User

object UserStore {
	
	fun getUser(preferences : SharedPreferences) : User = with(preferences.getString("user", "")!!) {
		Gson().fromJson(this, User::class.java)
	}
	
}
