/*
 * Opens a stored rule for editing from the search dialog. It queries the RuleModel box for a rule
 * equal to the typed text, ignoring case. A miss shows a long toast. A hit starts PhoneEditRules
 * for a result, with the rule's text, type, id and Mode 1.
 */
package ui.phone.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import io.objectbox.query.QueryBuilder;

import java.util.List;

import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel;
import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel_;
import zhs.betale.ccCallBlockerN.ui.phone.PhoneEditRules;
import zhs.betale.ccCallBlockerN.ui.phone.PhoneRulesListView;

public class PhoneRulesEditListener implements DialogInterface.OnClickListener {
    public final PhoneRulesSearchButtonListener owner;

    public PhoneRulesEditListener(PhoneRulesSearchButtonListener searchButtonListener) {
        owner = searchButtonListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        QueryBuilder<RuleModel> ruleSQB = PhoneRulesListView.getRuleBox(owner.listView).query();
        // This is exact equality, not a substring search: "13800" finds "13800" but not "138001",
        // and letter case does not matter.
        ruleSQB.equal(RuleModel_.rule, PhoneRulesSearchButtonListener.getInput(owner).getText().toString(), QueryBuilder.StringOrder.CASE_INSENSITIVE);
        List<RuleModel> rules = ruleSQB.build().find();
        if (rules.size() == 0) {
            Toast.makeText(owner.listView.getApplication(), "找不到规则", Toast.LENGTH_LONG).show();
        } else {
            // When several rules match, only the first result of find() is opened.
            RuleModel rule = rules.get(0);
            Intent intent = new Intent(owner.listView.getApplicationContext(), PhoneEditRules.class);
            Bundle b = new Bundle();
            b.putString("inputEditText", rule.getRule());
            b.putInt("spinner", rule.getType());
            // rowId carries the existing id, so a save or a delete in PhoneEditRules acts on this
            // rule's id.
            b.putLong("rowId", rule.getId());
            // Mode 1 here, unlike the 0 sent by the add menus, goes together with the rowId of an
            // existing rule.
            b.putInt("Mode", 1);
            intent.putExtras(b);
            // Request code 1; PhoneEditDeleteListener sets RESULT_OK before it finishes.
            owner.listView.startActivityForResult(intent, 1);
        }
    }
}
