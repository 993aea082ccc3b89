/*
 * Pushes a message about an incoming call as soon as it is constructed and keeps no state. It
 * sends only when checkbox_sendallincomingcall is on, the number is non-empty and the stored sckey
 * has at least 32 characters, otherwise returning silently. The text is the number, and the
 * description lists its area and the current date and time.
 */
package app.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.blocker.BlockerService;

import app.blocker.db.ContactUtils;

import java.util.HashMap;

public class WeixinNotifier {
    public WeixinNotifier(Context context, String phoneNumber) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (preferences.getBoolean("checkbox_sendallincomingcall", false)) {
            if (phoneNumber == null || phoneNumber.isEmpty()) return;
            String sckey = preferences.getString("sckey", "");
            if (sckey.length() < 32) {
                return;
            }
            HashMap<String, String> params = new HashMap<>();

            // The contact lookup uses the stripped number, while the text keeps the number as
            // received with the name after a dash, e.g. '+8613812345678-Name'.
            String name = ContactUtils.findContactName(context, NotificationHelper.stripCountryCode(phoneNumber));
            if (name != null)
                phoneNumber = phoneNumber + "-" + name;

            params.put("text", phoneNumber);
            params.put("desp", "* "
                    + BlockerService.lookupPhoneArea(context, phoneNumber)
                    + "。 \n\n* "
                    + NotificationHelper.formatTime(context, System.currentTimeMillis(), true)
            );
            // NoopWeixinCallback discards the push outcome, so a failed send goes unreported.
            PushClient
                    .getInstance(context, sckey)
                    .send(null, 2, params, new NoopWeixinCallback(WeixinNotifier.this));
        }
    }
}
