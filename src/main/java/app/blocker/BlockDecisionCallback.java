/*
 * Acts on the rule verdict for one screened incoming call, and only when that verdict is to block.
 * The service, the call details and the prepared screening response are all captured at
 * construction. In info-only mode it shows the caller-info overlay and marks the call blocked.
 * Otherwise it sends the response, ends the call, marks it blocked and stops the overlay service
 * when a float window exists. It then stores the label and queues removal of the number from the
 * call log.
 */
package app.blocker;

import android.content.Context;
import android.content.Intent;
import android.telecom.Call;
import android.telecom.CallScreeningService;

import app.update.RuleManager;
import android.util.Base64;
import com.orhanobut.logger.Logger;
import com.yhao.floatwindow.FloatWindow;
import zhs.betale.ccCallBlockerN.CCBlockerServiceN;
import zhs.betale.ccCallBlockerN.InCallInfoService;
import zhs.betale.ccCallBlockerN.service.DelCallLogNumber;

public class BlockDecisionCallback implements RuleManager.RulesCallback {
    public final CCBlockerServiceN service;
    public final boolean infoOnly;
    public final Context context;
    public final String number;
    public final Call.Details details;
    public final CallScreeningService.CallResponse response;

    public BlockDecisionCallback(CCBlockerServiceN service, boolean infoOnly, Context context, String number,
                          Call.Details details, CallScreeningService.CallResponse response) {
        this.service = service;
        this.infoOnly = infoOnly;
        this.context = context;
        this.number = number;
        this.details = details;
        this.response = response;
    }

    @Override
    public void onRules(boolean shouldBlock, String type, String info) {
        // A false verdict returns at once, and type and info are never read.
        if (shouldBlock) {
            // The label is "[" + type + "]" + info, followed by a fixed suffix. It is shown to
            // the user and kept as the block label.
            String label = "[" + type + "]" + info + new String(Base64.decode("5qCH6K6w", Base64.DEFAULT));
            // With "callerinfo_donotblock" set, no screening response is sent. The call is only
            // marked blocked and the info is shown.
            if (this.infoOnly) {
                InCallInfoService.showIncomingCallInfo(context, number, label);

                // Block call
                CCBlockerServiceN.setCallBlocked(service, true);
            } else {
                // Sends the response exactly as the caller built it for these details; nothing
                // here changes its content.
                service.respondToCall(details, response);

                // Block call
                CCBlockerServiceN.endCall(service);
                // The blocked flag is set after the call is ended, the same flag the info-only
                // branch sets.
                CCBlockerServiceN.setCallBlocked(service, true);
                // The overlay service is stopped only when FloatWindow reports a window is
                // present.
                if (FloatWindow.get() != null) {
                    context.stopService(new Intent(context, InCallInfoService.class));
                }
                Logger.d("isSOBadNum-respondToCall\uff1aDisallowCall");
                // The label is stored first; the call-log deletion is then queued with the same
                // label and the id of the call's phone account.
                CCBlockerServiceN.setBlockLabel(label);
                DelCallLogNumber.enqueueDelete(context, number, label, details.getAccountHandle().getId());
            }
        }
    }
}
