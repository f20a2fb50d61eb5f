/*
 * Saves each newly selected spinner position under "defaultSubmit" in the given preferences;
 * clearing the selection leaves the stored value as it was.
 */
package fragments

import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView
import utils.PreferenceHelper

class DefaultSubmitListener(private val preferences: SharedPreferences?) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        PreferenceHelper.putValue(preferences, "defaultSubmit", position)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
