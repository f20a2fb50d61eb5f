package extensions

import android.content.SharedPreferences
import android.widget.CompoundButton

/**
 * Shows the flag stored under key (defaultValue when none is stored) and writes each change back
 * to the same preferences.
 */
fun CompoundButton.bindSwitch(preferences: SharedPreferences, key: String, defaultValue: Boolean) {
    isChecked = preferences.getBoolean(key, defaultValue)
    setOnCheckedChangeListener { _, checked -> preferences.edit().putBoolean(key, checked).apply() }
}
