/*
 * Runs on the app executor after an offline call ends. It waits ten seconds and, if the network is
 * up by then, fetches the rules for the stored stripped number and reports them to
 * CallRuleUploader; otherwise it does nothing.
 */
package app.blocker;

import android.os.SystemClock;

import app.update.RuleManager;
import zhs.betale.ccCallBlockerN.liteorm.NetworkUtils;

public class DelayedRuleUpload implements Runnable {
	public final CallStateReceiver receiver;
	public final String number;

	public DelayedRuleUpload(CallStateReceiver receiver, String incomingNumber) {
		this.receiver = receiver;
		number = incomingNumber;
	}

	// Runs in executor thread
	@Override
	public void run() {
        // Blocks this executor thread for 10 * 1000 = 10000 ms before the connectivity check.
        SystemClock.sleep(10 * 1000);
        if (NetworkUtils.isNetworkAvailable(CallStateReceiver.getContext(receiver))) {
            RuleManager ruleManager = new RuleManager();
            ruleManager.fetchRules(CallStateReceiver.getContext(receiver), number, new CallRuleUploader(this));
        }
    }

    }
