/*
 * A fragment that fills itself from the settings XML resource when it is created.
 */
package zhs.betale.ccCallBlockerN.ui.setting;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import zhs.betale.ccCallBlockerN.R;

/**
 * Shows the settings preferences inside SettingsActivity.
 */
public class SettingsFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, which sets up the PreferenceManager that the XML is loaded
		// into.
		addPreferencesFromResource(R.xml.settings);
	}
}
