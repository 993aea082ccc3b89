/*
 * Copies a checkbox state into the preference WeixinNotifier checks before pushing each incoming
 * call; that key reads as off until first written.
 */
package app.ui.listener;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import zhs.betale.ccCallBlockerN.ui.setting.SendToWeixin;

public class SendAllCallsCheckListener implements CompoundButton.OnCheckedChangeListener {
    final public SharedPreferences pref;

    public SendAllCallsCheckListener(SendToWeixin weixin, SharedPreferences pref) {
        this.pref = pref;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("checkbox_sendallincomingcall", isChecked);
        editor.apply();
    }
}
