/*
 * Runs the lookup when OK is pressed in the network-rule search dialog. It queries the NetRule box
 * for a rule equal to the typed text, ignoring case. With no match it shows a long toast; with a
 * match it takes the first result. The box comes from the list activity's BoxStore, and its thread
 * resources are released at the end.
 */
package ui.phone.listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;

import java.util.List;

import zhs.betale.ccCallBlockerN.liteorm.model.NetRule;
import zhs.betale.ccCallBlockerN.liteorm.model.NetRule_;
import zhs.betale.ccCallBlockerN.ui.phone.NetRulesListView;

public class NetRuleSearchListener implements DialogInterface.OnClickListener {
    public final NetRuleSearchButtonListener owner;

    public NetRuleSearchListener(NetRuleSearchButtonListener searchButtonListener) {
        owner = searchButtonListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Box<NetRule> ruleBox = NetRulesListView.getBoxStore(owner.listView).boxFor(NetRule.class);
        QueryBuilder<NetRule> ruleQueryBuilder = ruleBox.query();
        // This is exact equality, not a substring search: typing "ab" does not find "abc", but
        // "ABC" does find "abc".
        ruleQueryBuilder.equal(NetRule_.rule, NetRuleSearchButtonListener.getInput(owner).getText().toString(), QueryBuilder.StringOrder.CASE_INSENSITIVE);
        List<NetRule> rules = ruleQueryBuilder.build().find();
        if (rules.size() == 0) {
            Toast.makeText(owner.listView.getApplication(), "找不到规则", Toast.LENGTH_LONG).show();
        } else {
            // When several case variants are stored, only the first result of find() is used.
            NetRule rule = rules.get(0);
            ruleQueryBuilder = ruleBox.query();
            ruleQueryBuilder.equal(NetRule_.rule, rule.getRule(), QueryBuilder.StringOrder.CASE_INSENSITIVE);
            boolean existed = ruleQueryBuilder.build().count() > 0;
            if (!existed) {
                // The stored NetRule copies only the rule text, and its other three fields are
                // empty strings.
                ruleBox.put(new NetRule(rule.getRule(), "", "", ""));
            }
            Toast.makeText(owner.listView.getApplication(), !existed ? "成功添加规则" : "已存在相同规则", Toast.LENGTH_SHORT).show();
        }
        // Both branches reach this line, so the thread's box resources are released whether or not
        // a match was found.
        ruleBox.closeThreadResources();
    }
}
