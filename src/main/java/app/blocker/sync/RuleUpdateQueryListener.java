/*
 * Handles the Bmob lookup for a rule the worker wants to publish. Every matching remote row is
 * refreshed from the local model and sent back through worker.updateRule. When nothing matches,
 * the model is created with worker.saveRule, and query errors are only logged.
 */
package app.blocker.sync;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.List;

import com.orhanobut.logger.Logger;

import zhs.betale.ccCallBlockerN.database.bmobmodel.NetRuleModel;
import zhs.betale.ccCallBlockerN.scheduler.UpdateNetRulesJobWorker;

public class RuleUpdateQueryListener extends FindListener<NetRuleModel> {
    public final NetRuleModel model;

    public final UpdateNetRulesJobWorker worker;

    public RuleUpdateQueryListener(UpdateNetRulesJobWorker worker,NetRuleModel model) {
        this.worker = worker;
        this.model = model;
    }

    @Override
    public void done(List<NetRuleModel> queryResultPage, BmobException e) {
        if (e == null) {
            if (queryResultPage.size() > 0) {
                for (NetRuleModel nrm : queryResultPage) {
                    // The current time in milliseconds is stored as a decimal string, the form
                    // RuleInsertTask later reads with Long.parseLong.
                    nrm.setLastupdate(Long.toString(System.currentTimeMillis()));
                    // A null blockedrule leaves the remote value in place, while descri is copied
                    // even when it is null.
                    if (model.getBlockedrule() != null) nrm.setBlockedrule(model.getBlockedrule());
                    nrm.setDescri(model.getDescri());
                    // Bmob's increment adds one to blockcount on the server instead of writing a
                    // locally computed count.
                    nrm.increment("blockcount");
                    worker.updateRule(nrm);
                }
            } else {
                worker.saveRule(model);
            }
        } else {
            Logger.d("查询失败：%s,%s", e.getMessage(), e.getErrorCode());
        }
    }
}
