/*
 * Handles the answer to a remote lookup of a network rule. On success, every matching remote
 * record is refreshed from the local rule and sent back as an update; when nothing matched, the
 * local rule is saved as a new record. A failed query is only logged.
 */
package app.rules.sync;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.List;

import com.orhanobut.logger.Logger;
import zhs.betale.ccCallBlockerN.database.bmobmodel.NetRuleModel;
import zhs.betale.ccCallBlockerN.service.UploadNetRules;

public class QueryRuleListener extends FindListener<NetRuleModel> {
    public final UploadNetRules owner;
    public final NetRuleModel rule;

    public QueryRuleListener(UploadNetRules service, NetRuleModel model) {

        this.owner = service;

        this.rule = model;
    }

    @Override
    public void done(List<NetRuleModel> list, BmobException e) {

        if (e == null) {


            // An empty result means no remote copy exists yet, so the else branch creates one from
            // the local rule.
            if (list.size() > 0) {


                // The loop variable shadows the field, so this.rule is the local source and rule
                // is the remote record being changed.
                for (NetRuleModel rule : list) {


                    // The timestamp is stored as a decimal string of epoch milliseconds.
                    rule.setLastupdate(Long.toString(System.currentTimeMillis()));


                    // A null blocked rule keeps the remote value instead of clearing it, while the
                    // description below is copied even when null.
                    if (this.rule.getBlockedrule() != null) {

                        rule.setBlockedrule(this.rule.getBlockedrule());
                    }

                    rule.setDescri(this.rule.getDescri());


                    // Requests that blockcount go up by one, applied together with the update sent
                    // below.
                    rule.increment("blockcount");


                    UploadNetRules.callUpdateRule(owner, rule);
                }


            } else {


                UploadNetRules.callSaveRule(owner, this.rule);
            }


        } else {


            Logger.d("查询失败：%s,%s", e.getMessage(), e.getErrorCode());
        }
    }
}
