/*
 * Checks numbers being dialled. OutgoingCallReceiver passes the dialled number to startOutgoing,
 * which starts this service in the foreground where required. onHandleIntent checks the number
 * against local rules through CallBlockChecker and shows call info with the matched rule, or with
 * none. With no local match, it fetches remote rules for the number with its country code
 * stripped, using an OutgoingCallNotifier as callback. That fetch runs only when "networkblock" is
 * on, the number is not a contact and a network is available.
 */
package zhs.betale.ccCallBlockerN.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import app.blocker.db.ContactUtils;
import app.rules.sync.OutgoingCallNotifier;
import app.update.CallBlockChecker;
import app.update.NotificationHelper;
import app.update.RuleManager;

import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.InCallInfoService;
import zhs.betale.ccCallBlockerN.bean.CallType;
import zhs.betale.ccCallBlockerN.liteorm.NetworkUtils;
import zhs.betale.ccCallBlockerN.liteorm.model.BlockedPhoneModel;

public class OutGoingService extends IntentService {

    public static void startOutgoing(Context context, String number) {
        // Numbers shorter than 5 characters never start the service. onHandleIntent needs at least
        // 6, so a 5-character number starts it but is dropped there.
        if (number == null || number.length() < 5) return;
        Intent intent = new Intent(context, OutGoingService.class);
        intent.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Hands the number being dialled to startOutgoing.
     */
    public static class OutgoingCallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            startOutgoing(context, intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
        }
    }

    public OutGoingService() {
        super("OutGoingService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Created before the builder uses channel "third", with the same id 1300 as
            // DelCallLogNumber.
            new app.update.NotifyHelper(this);
            String channelId = "third";
            Notification.Builder notification = new Notification.Builder(getApplicationContext(), channelId);
            startForeground(1300, notification.build());
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null) return;
        String dialledNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        if (dialledNumber == null || dialledNumber.length() < 6) return;

        Context context = getApplicationContext();
        CCApp app = (CCApp) getApplication();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A non-null blocked rule means a local rule matched. Call info shows that rule and
        // handling ends without any network lookup.
        BlockedPhoneModel br = CallBlockChecker.checkPhoneNumber(app, context, sp, dialledNumber);
        if (br.getBlockedrule() != null) {
            InCallInfoService.showCallInfo(context, dialledNumber, br.getBlockedrule(),
                CallType.OUTGOING);
            return;
        }
        InCallInfoService.showCallInfo(context, dialledNumber, null, CallType.OUTGOING);

        if (!dialledNumber.isEmpty() && dialledNumber.length() >= 5) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            if (settings.getBoolean("networkblock", true)) {
                String strippedNumber = NotificationHelper.stripCountryCode(dialledNumber);
                // Saved contacts are not looked up online; the contact check and the fetch both
                // use the stripped number.
                if (!ContactUtils.isContactExists(context, strippedNumber)) {
                    settings.getBoolean("callerinfo_donotblock", false);
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        new RuleManager().fetchRules(context, strippedNumber,
                            new OutgoingCallNotifier(this, context, strippedNumber));
                    }
                }
            }
        }
    }

}
