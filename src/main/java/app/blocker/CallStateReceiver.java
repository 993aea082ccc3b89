/*
 * Turns telephony call-state changes into blocking work. On ringing it records the number. When
 * the networkblock preference is on, the number has at least six characters, is not a contact and
 * is not whitelisted, it queues a net-rule check and either fetches remote rules or notes that the
 * network is down. Every ringing call then goes through the local mute check. On idle it schedules
 * an offline rule download, retries the fetch for a call that rang while offline, may push a
 * notice of the call, and clears the stored number.
 */
package app.blocker;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

import app.blocker.db.ContactUtils;
import app.blocker.event.BlockDelayEvent;
import app.update.CallBlockChecker;
import app.update.NotificationHelper;
import app.update.PushClient;
import app.update.RuleManager;
import common.text.builder.helpers.Strings;
import org.greenrobot.eventbus.EventBus;
import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.liteorm.NetworkUtils;
import zhs.betale.ccCallBlockerN.liteorm.model.BlockedPhoneModel;
import zhs.betale.ccCallBlockerN.scheduler.DownOfflineRulesJobWorker;

public class CallStateReceiver extends PhoneStateListener {
    public Context context;
    public CCApp app;
    /**
     * Written on ringing and read, then cleared, on idle; it links the two callbacks of one call.
     */
    public String lastNumber = null;
    /**
     * Set false only when a filtered ringing call found no network; idle reads it to decide
     * whether to queue DelayedRuleUpload.
     */
    public boolean networkAvailable = true;

    public CallStateReceiver(CCApp app, Context context) {
        // Keeps the application context, not the service context, for preference, contact and
        // service calls.
        this.context = context.getApplicationContext();
        this.app = app;
    }

    public static Context getContext(CallStateReceiver receiver) {
        return receiver.context;
    }

    public static CCApp getApp(CallStateReceiver receiver) {
        return receiver.app;
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
                BlockerService.reset();
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                lastNumber = incomingNumber;

                // Numbers under six characters, or with networkblock off, skip all network work
                // but still reach muteRingerIfBlocked below.
                if (incomingNumber != null && !incomingNumber.isEmpty() && incomingNumber.length() >= 6 && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("networkblock", false)) {
                    // The contact check, the whitelist check and all queued work use the number
                    // without its country code.
                    String strippedNumber = NotificationHelper.stripCountryCode(incomingNumber);
                    if (!ContactUtils.isContactExists(context, strippedNumber) && !CallBlockChecker.matchWhitelist(strippedNumber, BlockerService.getRules())) {
                        // Queued before the connectivity check, so the stored net-rule match runs
                        // even offline.
                        CCApp.getExecutor().execute(new IncomingNumberTask(this, strippedNumber));
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            // 网络连接正常，异步下载规则
                            networkAvailable = true;
                            RuleManager ruleManager = new RuleManager();
                            // The fetch is asynchronous and reports to CallRuleNotifier together
                            // with the stripped number.
                            ruleManager.fetchRules(context, strippedNumber, new CallRuleNotifier(this, strippedNumber));
                        } else { // 网络不可用或未连接
                            networkAvailable = false;
                        }
                    }
                }
                // Runs for every ringing call, including null numbers and those filtered out
                // above.
                muteRingerIfBlocked(incomingNumber);
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                BlockerService.reset();
                // Scheduled on every idle transition, whether or not a call rang, with the
                // argument 5 * 60 = 300.
                DownOfflineRulesJobWorker.scheduleDownload(context, false, 5 * 60);

                // Both values are copied first because networkAvailable is reset now and
                // lastNumber at the end.
                final String previousNumber = lastNumber;
                final boolean networkUnavailable = !networkAvailable;
                // Reset so a later call that skips the connectivity check does not reuse this one.
                networkAvailable = true;
                // Only a call that passed the networkblock filter while offline leaves
                // networkAvailable false, so only such a call is retried.
                if (networkUnavailable && previousNumber != null && !previousNumber.isEmpty()) {
                    String strippedNumber = NotificationHelper.stripCountryCode(previousNumber);
                    if (!ContactUtils.isContactExists(context, strippedNumber) && !CallBlockChecker.matchWhitelist(strippedNumber, BlockerService.getRules())) {
                        CCApp.getExecutor().execute(new DelayedRuleUpload(this, strippedNumber));
                    }
                }

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // A push needs the checkbox preference and an sckey of at least 32 characters; a
                // shorter key sends nothing.
                if (preferences.getBoolean("checkbox_sendallincomingcall", false) && previousNumber != null && !previousNumber.isEmpty()){
                    String key = preferences.getString("sckey", "");
                    if (key.length() >= 32) {
                        String strippedNumber = NotificationHelper.stripCountryCode(previousNumber);
                        String contactName = ContactUtils.findContactName(context, strippedNumber);
                        // The title is "number-name" for a known contact, otherwise the raw
                        // number. The area lookup receives the bare number.
                        String title = (contactName != null) ? Strings.concat(previousNumber, "-", contactName) : previousNumber;
                        // The body holds two bulleted lines: the area found for the raw number,
                        // then the current time as formatted by NotificationHelper.
                        String content = Strings.builder("* ")
                                .append(BlockerService.lookupPhoneArea(context, previousNumber))
                                .append("。 \n\n* ")
                                .append(NotificationHelper.formatTime(context, System.currentTimeMillis(), true))
                                .toString();
                        Map<String, String> params = new HashMap<>();
                        params.put("text", title);
                        params.put("desp", content);
                        PushClient.getInstance(context, key)
                                .send(null, 2, params, new UploadCallback(this));
                    }
                }

                // Cleared only after both idle branches have read the copied number.
                lastNumber = null;
                break;
        }
    }

    private void muteRingerIfBlocked(String incomingNumber) {
        // BlockerService may have nulled the shared audio manager, so it is fetched again from
        // this context.
        if (BlockerService.audioManager == null)
            BlockerService.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        final int audioMode = BlockerService.audioManager.getMode();
        // Nothing is muted while the audio mode is MODE_IN_CALL.
        if (audioMode != AudioManager.MODE_IN_CALL) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Requires BlockerService.instance to be non-null, and checks the full incoming number
            // rather than the stripped one.
            BlockedPhoneModel blockInfo = CallBlockChecker.checkPhoneNumber((CCApp) BlockerService.instance.getApplication(), context, preferences, incomingNumber);
            if (blockInfo.isShouldDisallowCall()) {
                // Queues MuteRingerTask, which mutes the ring stream. PostUnmuteEvent is queued
                // after it and leads to onUnmuteRingerEvent unmuting it again.
                BlockerService.muteRinger();
                // The default of 0 posts no delay event, but the ringer is still muted and
                // unmuted.
                int silentTime = preferences.getInt("silenttime_blocklist", 0);
                if (silentTime > 0) {
                    // The event carries the incoming number, BlockerService.lastSavedNumber and
                    // the silence time.
                    EventBus.getDefault().post(new BlockDelayEvent(incomingNumber, BlockerService.lastSavedNumber, silentTime));
                }
                BlockerService.getExecutor().execute(new PostUnmuteEvent(context, incomingNumber));
            }
        }
    }
}
