package app.blocker;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import app.blocker.event.UnmuteRingerEvent;
import app.blocker.event.MuteRingerEvent;
import app.blocker.event.BlockDelayEvent;
import app.update.RuleManager;
import android.util.Base64;
import org.greenrobot.eventbus.EventBus;
import zhs.betale.ccCallBlockerN.CCBlockerServiceN;
import zhs.betale.ccCallBlockerN.service.DelCallLogNumber;
import zhs.betale.ccCallBlockerN.service.UploadNetRules;

/**
 * Block callback for one incoming number; it does nothing unless the matched rule blocks.
 */
public class CallRuleNotifier implements RuleManager.RulesCallback {
        public final CallStateReceiver service;
        public final String number;

        public CallRuleNotifier(CallStateReceiver service, String number) {
            this.service = service;
            this.number = number;
        }

        @Override
        public void onRules(boolean isBlock, String type, String info) {

            if (isBlock) {
                EventBus.getDefault().post(new MuteRingerEvent());
                // Delay in seconds from the "silenttime_network" preference; 0 or a missing value
                // skips the wait. Example: 5 posts the delay event and then sleeps 5000 ms.
                int timeSleep = PreferenceManager.getDefaultSharedPreferences(CallStateReceiver.getContext(service)).getInt("silenttime_network", 0);
                try {
                    if (timeSleep > 0) {
                        EventBus.getDefault().post(new BlockDelayEvent(number, "[" + type + "]" + info + new String(Base64.decode("5qCH6K6w", Base64.DEFAULT)), timeSleep));
                        // Blocks the thread that delivered this callback for the whole delay.
                        SystemClock.sleep(timeSleep*1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs after the wait even if it threw, so the UnmuteRingerEvent is always
                    // posted once per blocked call.
                    EventBus.getDefault().post(new UnmuteRingerEvent(CallStateReceiver.getContext(service)));
                }
                // Must be set before the upload intent is built, because the "blockedrule" extra
                // reads it back through getBlockLabel(). Format: "[type]info" followed by the
                // decoded suffix.
                CCBlockerServiceN.setBlockLabel("[" + type + "]" + info  + new String(Base64.decode("5qCH6K6w", Base64.DEFAULT)));
                // upload the blocked rule for this number
                Intent update_net_rules = new Intent(CallStateReceiver.getContext(service), UploadNetRules.class);
                update_net_rules.putExtra("incoming_number", number);
                update_net_rules.putExtra("blockedrule", CCBlockerServiceN.getBlockLabel());
                // The rule upload is started before the call log deletion; both services get the
                // number under "incoming_number".
                CallStateReceiver.getContext(service).startService(update_net_rules);
                //delete callLog
                Intent del_call_log = new Intent(CallStateReceiver.getContext(service), DelCallLogNumber.class);
                del_call_log.putExtra("incoming_number", number);
                CallStateReceiver.getContext(service).startService(del_call_log);

            }
        }
    }
