/*
 * Logs the result of updating a NetRuleModel row on Bmob, printing the model's updatedAt on
 * success and the message and error code on failure.
 */
package app.blocker.sync;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.orhanobut.logger.Logger;

import zhs.betale.ccCallBlockerN.database.bmobmodel.NetRuleModel;
import zhs.betale.ccCallBlockerN.scheduler.UpdateNetRulesJobWorker;

public class RuleUpdateResultListener extends UpdateListener {
    public final NetRuleModel mNetRuleModel;
    public RuleUpdateResultListener(UpdateNetRulesJobWorker worker, NetRuleModel model) {
        mNetRuleModel = model;
    }

    @Override
    public void done(BmobException e) {
        if (e == null) {
            // The timestamp is read from the model captured at construction, not from anything the
            // callback returns.
            Logger.d("更新成功：%s", mNetRuleModel.getUpdatedAt());
        } else {
            Logger.d("更新失败：%s,%s", e.getMessage(), e.getErrorCode());
        }
    }
}
