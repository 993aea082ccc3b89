/*
 * Requests one page of NetRuleModel rows from Bmob, newest updatedAt first, with the worker's
 * pageSize as the limit and this task's skip as the offset. The result goes to a RulePageListener
 * built around this task, and later steps read the worker, skip and preferences from it.
 */
package app.blocker.sync;

import android.content.SharedPreferences;

import cn.bmob.v3.BmobQuery;

import zhs.betale.ccCallBlockerN.database.bmobmodel.NetRuleModel;
import zhs.betale.ccCallBlockerN.scheduler.DownOfflineRulesJobWorker;

public class RulePageQueryTask implements Runnable {
    public final SharedPreferences preferences;

    public final DownOfflineRulesJobWorker worker;

    public final int skip;

    public RulePageQueryTask(DownOfflineRulesJobWorker worker, int skip,
                             SharedPreferences preferences) {
        this.worker = worker;
        this.skip = skip;
        this.preferences = preferences;
    }

    @Override
    public void run() {
        BmobQuery<NetRuleModel> bmobQuery = new BmobQuery<NetRuleModel>(null);
        // The leading minus sorts descending, so skip 0 returns the most recently updated rows.
        bmobQuery.order("-updatedAt");
        bmobQuery.setLimit(worker.pageSize);
        bmobQuery.setSkip(skip);
        bmobQuery.findObjects(new RulePageListener(this));
    }
}
