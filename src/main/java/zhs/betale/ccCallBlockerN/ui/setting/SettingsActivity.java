/*
 * Settings screen: it inflates activity_settings and places a SettingsFragment into the
 * pref_container view through the platform FragmentManager.
 */
package zhs.betale.ccCallBlockerN.ui.setting;

import androidx.appcompat.app.AppCompatActivity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import android.os.Bundle;

import zhs.betale.ccCallBlockerN.R;

public class SettingsActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
	
		// Only on a fresh start; after recreation the restored state already brings the fragment
		// back, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			SettingsFragment perFragment = new SettingsFragment();
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.pref_container, perFragment, null);
			ft.commit();
		}
	}
}
