// Stand-in for the ZXing Barcode Scanner app's PreferencesFragment (com.google.zxing.client.android),
// which no registry serves. It builds, in code, the scanner settings that the stand-in BeepManager
// reads (beep, vibrate) and the device workaround "preferences_disable_continuous_focus", each
// stored in the default shared preferences as the app version does.
package com.google.zxing.client.android;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

public class PreferencesFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Context context = getPreferenceManager().getContext();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);
        setPreferenceScreen(screen);

        PreferenceCategory actions = new PreferenceCategory(context);
        actions.setTitle("扫描后");
        screen.addPreference(actions);
        actions.addPreference(checkBox(context, "preferences_play_beep", "提示音", true));
        actions.addPreference(checkBox(context, "preferences_vibrate", "振动", false));

        PreferenceCategory workarounds = new PreferenceCategory(context);
        workarounds.setTitle("设备兼容");
        screen.addPreference(workarounds);
        workarounds.addPreference(checkBox(context, "preferences_disable_continuous_focus", "不使用持续对焦", true));
    }

    private static CheckBoxPreference checkBox(Context context, String key, String title, boolean defaultValue) {
        CheckBoxPreference preference = new CheckBoxPreference(context);
        preference.setKey(key);
        preference.setTitle(title);
        preference.setDefaultValue(defaultValue);
        return preference;
    }
}
