package ui.phone.listeners;

import android.app.Activity;
import android.view.View;

import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel;
import zhs.betale.ccCallBlockerN.ui.phone.PhoneEditRules;

public class PhoneEditDeleteListener implements View.OnClickListener {
    public final PhoneEditRules activity;
    public final int ruleType;

    public PhoneEditDeleteListener(PhoneEditRules phoneEditRules, int type) {
        activity = phoneEditRules;
        ruleType = type;
    }

    @Override
    public void onClick(View view) {
        // Rule text is lowercased, as on saving, so "ABC" and "abc" are the same text.
        RuleModel rule = new RuleModel(PhoneEditRules.getInputText(activity).toLowerCase(), ruleType);
        rule.setId(PhoneEditRules.getRowId(activity));
        // Without an edited row (rowId 0) there is nothing to remove.
        if (rule.getId() != 0) PhoneEditRules.getRuleBox(activity).remove(rule);
        // setResult must come before finish so the caller started with startActivityForResult
        // receives RESULT_OK.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
