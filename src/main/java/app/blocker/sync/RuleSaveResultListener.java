/*
 * Logs whether creating a NetRuleModel row on Bmob succeeded, printing the model's object id on
 * success and the exception message on failure.
 */
package app.blocker.sync;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.orhanobut.logger.Logger;

import zhs.betale.ccCallBlockerN.database.bmobmodel.NetRuleModel;
import zhs.betale.ccCallBlockerN.scheduler.UpdateNetRulesJobWorker;

public class RuleSaveResultListener extends SaveListener<String> {
    public final NetRuleModel mNetRuleModel;

    public RuleSaveResultListener(UpdateNetRulesJobWorker worker, NetRuleModel model) {
        mNetRuleModel = model;
    }

    @Override
    public void done(String s, BmobException e) {
        if (e == null) {
            // The id is read from the model captured at construction, not from the callback's
            // string argument.
            Logger.d("创建数据成功：%s", mNetRuleModel.getObjectId());

        } else {
            Logger.d("创建数据失败：%s", e.getMessage());
        }
    }
}
