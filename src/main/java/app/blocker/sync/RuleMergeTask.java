/*
 * Filters a page of remote rules down to those whose rule text has no case-insensitive match in
 * the local NetRule box, and returns them as new NetRule objects. RuleInsertTask runs it through
 * callInReadTx, so every lookup here shares one read transaction.
 */
package app.blocker.sync;

import io.objectbox.BoxStore;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import zhs.betale.ccCallBlockerN.database.bmobmodel.NetRuleModel;
import zhs.betale.ccCallBlockerN.liteorm.model.NetRule;
import zhs.betale.ccCallBlockerN.liteorm.model.NetRule_;

public class RuleMergeTask implements Callable {
    public final BoxStore store;

    public final RuleInsertTask owner;

    public RuleMergeTask(RuleInsertTask owner, BoxStore store) {
        this.owner = owner;
        this.store = store;
    }

    @Override
    // 插入之前，检查本地数据库中是否已有相同规则
    public Object call() throws Exception {
        // The capacity is pageSize because the query limits each page to that many rows.
        ArrayList<NetRule> newRules = new ArrayList<>(owner.source.task.worker.pageSize);
        // 查询每页的数据
        for (NetRuleModel model : (List<NetRuleModel>) owner.rules) {
            QueryBuilder<NetRule> query = this.store.boxFor(NetRule.class).query();
            query.equal(NetRule_.rule, model.getRule(), QueryBuilder.StringOrder.CASE_INSENSITIVE);
            // A count of zero means the text is absent ignoring case, so an incoming "ABC" is
            // skipped when "abc" is already stored.
            if (query.build().count() <= 0) {
                newRules.add(new NetRule(model));
            }
        }
        return newRules;
    }
}
