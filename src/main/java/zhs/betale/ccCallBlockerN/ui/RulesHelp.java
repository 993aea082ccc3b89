/*
 * An activity that builds its view in code: one padded TextView holding the help text, a newline,
 * then the province names separated by two spaces, inside a ScrollView so long text can scroll.
 */
package zhs.betale.ccCallBlockerN.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ScrollView;
import android.widget.TextView;

import phone.location.AreaCodeTable;

import zhs.betale.ccCallBlockerN.R;

/**
 * Help on the rule syntax, followed by the area names an area rule must equal.
 */
public class RulesHelp extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.ruleshelp_title);
		TextView text = new TextView(this);
		// Converts 16 dp to pixels; at density 2.0 that is 32 px, and the cast drops any fraction.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad, pad, pad);
		text.setText(getString(R.string.ruleshelp_text) + "\n" + TextUtils.join("  ", AreaCodeTable.provinceNames));
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
