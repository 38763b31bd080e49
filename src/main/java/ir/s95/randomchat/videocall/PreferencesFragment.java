/*
 * Shows the call settings: after the base onCreate runs, it inflates the preference hierarchy
 * defined in preferences_call.
 */
package ir.s95.randomchat.videocall;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import ir.s95.randomchat.R;

/**
 * The call settings (call.activity.SettingsActivity), each stored in the default shared
 * preferences under its pref_*_key.
 */
public class PreferencesFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_call);
    }
}
