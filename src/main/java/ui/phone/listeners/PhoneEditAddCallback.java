/*
 * Shows the outcome of saving a rule from PhoneEditRules as a short toast, with one message for a
 * duplicate and another for a new rule.
 */
package ui.phone.listeners;

import android.widget.Toast;

import java.util.List;

import app.blocker.core.event.bus.RulesChangedEvent;
import blocklist.callback.BlockListCallback;
import zhs.betale.ccCallBlockerN.liteorm.model.BlockedPhoneModel;
import zhs.betale.ccCallBlockerN.ui.phone.PhoneEditRules;

public class PhoneEditAddCallback implements BlockListCallback {
    public final PhoneEditRules activity;

    public PhoneEditAddCallback(PhoneEditRules phoneEditRules) {
        activity = phoneEditRules;
    }

    @Override
    public void onResult(final boolean isExisted, final List<BlockedPhoneModel> ruleModels) {
        if (isExisted) {
            Toast.makeText(activity.getApplication(), "已存在相同规则", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity.getApplication(), "成功添加规则", Toast.LENGTH_SHORT).show();
            // RulesChangedEvent is posted only when a new rule was added; a duplicate posts
            // nothing.
            org.greenrobot.eventbus.EventBus.getDefault().post(new RulesChangedEvent());
        }
    }
}
