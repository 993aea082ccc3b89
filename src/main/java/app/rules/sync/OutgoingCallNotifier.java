/*
 * Reacts to a rule check on an outgoing number. When the check reports the number as blocked, it
 * shows call info for that number, labelled with the matched rule and message followed by a fixed
 * Base64-decoded suffix.
 */
package app.rules.sync;

import android.content.Context;

import app.update.RuleManager;
import android.util.Base64;

import zhs.betale.ccCallBlockerN.InCallInfoService;
import zhs.betale.ccCallBlockerN.bean.CallType;
import zhs.betale.ccCallBlockerN.service.OutGoingService;

public class OutgoingCallNotifier implements RuleManager.RulesCallback {
    public final Context context;
    public final String number;

    /**
     * The service argument is not kept; only the context and number are stored for use in onRules.
     */
    public OutgoingCallNotifier(OutGoingService service, Context context, String number) {
        this.context = context;
        this.number = number;
    }

    @Override
    public void onRules(boolean blocked, String rule, String message) {
        if (blocked) {

            // For rule "A" and message "B" the label is "[A]B".
            String label = "[" + rule + "]" + message;

            InCallInfoService.showCallInfo(context, number, label + new String(Base64.decode("5qCH6K6w", Base64.DEFAULT)), CallType.OUTGOING);
        }
    }
}
