/*
 * Edits the "sckey" push key and the option to forward every incoming call, both kept in the
 * default SharedPreferences, and sends a test message through PushClient. onPostCreate attaches
 * the listeners and then restores the stored values. The test button reads the key back from
 * preferences.
 */
package zhs.betale.ccCallBlockerN.ui.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import app.ui.listener.SckeyTextWatcher;
import app.ui.listener.SendAllCallsCheckListener;
import app.ui.listener.WeixinSendCallback;

import app.update.NotificationHelper;
import app.update.PushClient;

import java.util.HashMap;
import java.util.Map;

import zhs.betale.ccCallBlockerN.R;

@SuppressLint("Instantiatable")
public class SendToWeixin extends Activity {
	
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sendtoweixin);
	};
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		final EditText sckey = (EditText) findViewById(R.id.EditText_sendtoweixin_sckey);
		// The listeners are attached before the stored values are set, so restoring those values
		// also passes them through both listeners.
		sckey.addTextChangedListener(textWatcher);
		final CheckBox checkbox_sendallincomingcall = (CheckBox) findViewById(R.id.checkbox_sendallincomingcall);  
		checkbox_sendallincomingcall.setOnCheckedChangeListener(new SendAllCallsCheckListener(this,prefs));
		checkbox_sendallincomingcall.setChecked(prefs.getBoolean("checkbox_sendallincomingcall", false));	
		sckey.setText(prefs.getString("sckey", ""));
	}

	/**
	 * Set when the activity object is constructed, so it already exists when onPostCreate attaches
	 * it.
	 */
	public TextWatcher textWatcher = new SckeyTextWatcher(this);

	public void onViewClick(View view) {
		if (view.getId() == R.id.button_test_sendtoweixin){
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// The key is read from preferences rather than from the field, so the test uses
			// whatever value was stored.
			String sckey = prefs.getString("sckey", "");
			// Keys shorter than 32 characters, including the empty one, are rejected with a toast
			// and nothing is sent.
			if (sckey.isEmpty() || sckey.length() < 32) {
				Toast.makeText(getApplication(), "SCKEY不正确", Toast.LENGTH_LONG).show();
			}
			else {
				Map<String, String> postData = new HashMap<String, String>();
				// The title carries the current milliseconds, which makes each test message
				// different; the body holds a formatted time.
				postData.put("text", System.currentTimeMillis()+"-测试");
				postData.put("desp", "* 推送到微信 \n\n* "+NotificationHelper.formatTime(getApplicationContext(),System.currentTimeMillis(),true));
				
				PushClient pushClient = PushClient.getInstance(getApplicationContext(),sckey);
				pushClient.send(null, 2, postData, new WeixinSendCallback(this));
			}			
		}
	}
}
