/*
 * Extends the ZXing preferences screen and, once created, disables the whole parent group of the
 * continuous-focus preference rather than that one item; a missing preference or parent is
 * skipped.
 */
package fragments

import android.os.Bundle
import androidx.preference.Preference
import com.google.zxing.client.android.PreferencesFragment

class FocusPreferencesFragment: PreferencesFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findPreference<Preference>("preferences_disable_continuous_focus")
            ?.parent?.setEnabled(false)
    }

    private var viewCache: HashMap<Any, Any>? = null

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache?.clear()
    }
}
