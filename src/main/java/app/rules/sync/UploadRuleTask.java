/*
 * Stores a rule locally and then hands it to the remote sync. It wraps the model in a NetRule and
 * puts it into the local box, waits five seconds, and starts the remote lookup through
 * UploadNetRules only if a network is available.
 */
package app.rules.sync;

import android.os.SystemClock;

import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.database.bmobmodel.NetRuleModel;
import zhs.betale.ccCallBlockerN.liteorm.NetworkUtils;
import zhs.betale.ccCallBlockerN.liteorm.model.NetRule;
import zhs.betale.ccCallBlockerN.service.UploadNetRules;

public class UploadRuleTask implements Runnable {
    public final NetRuleModel rule;
    public final UploadNetRules owner;

    public UploadRuleTask(UploadNetRules service, NetRuleModel model) {

        this.owner = service;

        this.rule = model;
    }

    @Override
    public void run() {

        CCApp app = (CCApp) owner.getApplication();

        NetRule netRule = new NetRule(rule);

        app.getBoxStore(owner.getApplicationContext()).boxFor(NetRule.class).put(netRule);

        // SystemClock.sleep blocks the calling thread for 5000 ms, so run belongs on a worker
        // thread, not the main thread.
        SystemClock.sleep(5000);

        // Without a network the rule stays only in the local store; nothing here retries the
        // upload.
        if (NetworkUtils.isNetworkAvailable(owner.getApplicationContext())) {

            UploadNetRules.callQueryRemoteRule(owner, rule);
        }
    }
}
