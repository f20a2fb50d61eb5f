/*
 * A settings screen for two control check boxes, each paired with a value list whose key adds
 * _value. The stored state is loaded into each check box, and the list is enabled only while its
 * box is checked. Both widgets write every change back through PreferenceHelper.
 */
package fragments

import android.os.Bundle
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.fensatra.light.R
import utils.PreferenceHelper
import utils.CommonUtils.toInt

class ControlSettingsFragment : PreferenceFragmentCompat() {
    private var checkBoxPreferences: Array<CheckBoxPreference>? = null
    private fun findCheckBoxPreferences(vararg keys: String): Array<CheckBoxPreference> {
        // Throws if a key is missing, and the cast fails if its preference is not a check box.
        return Array(keys.size) {
            requireNotNull(findPreference<Preference>(keys[it])) as CheckBoxPreference
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.qcpreferences)
        checkBoxPreferences = findCheckBoxPreferences("check_box_less_ctrl", "check_box_more_ctrl")
        checkBoxPreferences!!.forEach {
            // Defaults to off when nothing is stored.
            val onValue = PreferenceHelper.getUserValue(requireContext(), it.key, false)
            it.isChecked = onValue
            // The value list is only editable while its check box is on
            var listPreference = findPreference<Preference>(it.key + "_value") as? ListPreference
            listPreference?.isEnabled = it.isChecked
            // Returning true lets the check box take the new state once it is saved, and the
            // paired list follows that state.
            it.setOnPreferenceChangeListener { preference, newValue ->
                PreferenceHelper.putUserValue(requireContext(), preference.key, newValue as Boolean)
                listPreference?.isEnabled = newValue
                true
            }
            listPreference?.setOnPreferenceChangeListener { preference, oldValue ->
                PreferenceHelper.putUserValue(requireContext(), preference.key, toInt(oldValue))
                true
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
