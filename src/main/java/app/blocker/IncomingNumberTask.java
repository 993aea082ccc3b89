/*
 * Runs on the app executor for one ringing number that passed the contact and whitelist filters. A
 * number that matches a stored network rule gets a mute event, an optional wait with a delay
 * event, and then an unmute event in every case. When a wait was set, it then starts the
 * rule-upload service on unmetered networks and the call-log deletion service. A number with no
 * match does nothing.
 */
package app.blocker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import app.blocker.event.UnmuteRingerEvent;
import app.blocker.event.MuteRingerEvent;
import app.blocker.event.BlockDelayEvent;
import app.update.CallBlockChecker;
import org.greenrobot.eventbus.EventBus;
import zhs.betale.ccCallBlockerN.CCBlockerServiceN;
import zhs.betale.ccCallBlockerN.liteorm.NetworkUtils;
import zhs.betale.ccCallBlockerN.service.DelCallLogNumber;
import zhs.betale.ccCallBlockerN.service.UploadNetRules;

public class IncomingNumberTask implements Runnable{
    public final CallStateReceiver receiver;
    public final String number;

    public IncomingNumberTask(CallStateReceiver receiver, String strippedNumber) {
        this.receiver = receiver;
        this.number = strippedNumber;
    }

    // Runs in executor thread
    @Override
    public void run() {
        // The match is read from the app's box store; on a miss the method returns with no events
        // posted.
        if (CallBlockChecker.matchNetRule(number, CallStateReceiver.getApp(receiver).getBoxStore(CallStateReceiver.getContext(receiver)))) {
            // BlockerService.onMuteRingerEvent receives this and queues the ringer muting.
            EventBus.getDefault().post(new MuteRingerEvent());
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(CallStateReceiver.getContext(receiver));
            // Seconds. The default of 0 skips the wait, the delay event and both follow-up
            // services.
            int netBlTime = pref.getInt("silenttime_network", 0);
            try {
                if (netBlTime > 0) {
                    // Uses the block label CCBlockerServiceN holds, not one derived from this
                    // number.
                    EventBus.getDefault().post(new BlockDelayEvent(number, CCBlockerServiceN.getBlockLabel(), netBlTime));
                    // Blocks this executor thread; for example, silenttime_network 5 sleeps 5 *
                    // 1000 = 5000 ms.
                    SystemClock.sleep(netBlTime*1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block makes sure the ringer is unmuted even if posting or
                // sleeping throws.
                EventBus.getDefault().post(new UnmuteRingerEvent(CallStateReceiver.getContext(receiver)));
            }
            if (netBlTime > 0) {
                // The upload is skipped on metered networks, while the call-log deletion below
                // starts either way.
                if (!NetworkUtils.isMeteredNetwork(CallStateReceiver.getContext(receiver))) {
                    // Both services receive the stripped number as the incoming_number extra.
                    CallStateReceiver.getContext(receiver).startService(new Intent(CallStateReceiver.getContext(receiver), UploadNetRules.class).putExtra("incoming_number", number));
                }
                Intent intent = new Intent(CallStateReceiver.getContext(receiver), DelCallLogNumber.class);
                intent.putExtra("incoming_number", number);
                CallStateReceiver.getContext(receiver).startService(intent);
            }
        }
    }
}
