/*
 * Writes one rule into the local NetRule box and replaces any row whose rule text matches ignoring
 * case. It then asks the worker to look the rule up remotely. Because the remote lookup comes
 * after the local write, the local copy is already stored whatever the network step later does.
 */
package app.blocker.sync;

import io.objectbox.BoxStore;
import io.objectbox.query.QueryBuilder;

import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.database.bmobmodel.NetRuleModel;
import zhs.betale.ccCallBlockerN.liteorm.model.NetRule;
import zhs.betale.ccCallBlockerN.liteorm.model.NetRule_;
import zhs.betale.ccCallBlockerN.scheduler.UpdateNetRulesJobWorker;

import io.objectbox.Box;

public class RuleUpsertTask implements Runnable {
    public final UpdateNetRulesJobWorker worker;
    public final NetRuleModel model;

    public RuleUpsertTask(UpdateNetRulesJobWorker worker, NetRuleModel model){
        this.worker = worker;
        this.model = model;
    }

    @Override
    public void run() {
        CCApp app = (CCApp) worker.getApplicationContext();
        BoxStore store = app.getBoxStore(worker.getApplicationContext());
        Box<NetRule> ruleBox = store.boxFor(NetRule.class);
        QueryBuilder<NetRule> query = ruleBox.query();
        query.equal(NetRule_.rule, this.model.getRule(), QueryBuilder.StringOrder.CASE_INSENSITIVE);
        NetRule existing = query.build().findFirst();
        if (existing != null) {
            NetRule newNetRule = new NetRule(this.model);
            // Reusing the existing id makes put overwrite that row instead of adding a second one,
            // so a stored "abc" with id 7 is replaced by the new "ABC" data under id 7.
            newNetRule.setId(existing.getId());
            ruleBox.put(newNetRule);
        } else {
            ruleBox.put(new NetRule(this.model));
        }
        // Frees this thread's ObjectBox resources before the remote step begins.
        ruleBox.closeThreadResources();
        worker.queryRemoteRule(this.model);
    }
}
