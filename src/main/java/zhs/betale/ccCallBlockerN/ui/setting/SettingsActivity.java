package zhs.betale.ccCallBlockerN.ui.setting;

import a.b.k.h_2;
import a.j.d.r;
import a.j.d.z;

import android.os.Bundle;

import zhs.betale.ccCallBlockerN.R;

public class SettingsActivity extends h_2 {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
	
		// Builds the settings fragment only on first creation, not when recreated from saved
		// state.
		if (savedInstanceState == null) {
			k.a.a.i0.e.a_2 perFragment = new k.a.a.i0.e.a_2();
			r fm = p();
			z ft = new a.j.d.a_2(fm);
			ft.d(R.id.pref_container, perFragment, null, 1);
			ft.c();
		}
	}
}
