/*
 * Saves the key typed on the SendToWeixin screen as the user edits; only afterTextChanged acts.
 * The stored "sckey" is what WeixinNotifier reads before it pushes.
 */
package app.ui.listener;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;

import zhs.betale.ccCallBlockerN.ui.setting.SendToWeixin;

public class SckeyTextWatcher implements TextWatcher {
    final public SendToWeixin weixin;

    public SckeyTextWatcher(SendToWeixin weixin) {
        this.weixin = weixin;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String content = s.toString();
        // Text shorter than 32 characters is not saved, so partial input keeps the earlier key;
        // WeixinNotifier uses the same 32-character floor.
        if (content.length() < 32) return;
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(weixin.getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("sckey", content);
        editor.apply();
    }
}
