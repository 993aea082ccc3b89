/*
 * Logs whether an update of a remote rule record succeeded, with the record's update time on
 * success or the error message and code on failure.
 */
package app.rules.sync;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.orhanobut.logger.Logger;
import zhs.betale.ccCallBlockerN.database.bmobmodel.NetRuleModel;
import zhs.betale.ccCallBlockerN.service.UploadNetRules;

public class UpdateRuleListener extends UpdateListener {
    public final NetRuleModel rule;

    /**
     * Only the model is kept; its updatedAt value is read when the result arrives.
     */
    public UpdateRuleListener(UploadNetRules service, NetRuleModel model) {
        this.rule = model;
    }

    @Override
    public void done(BmobException e) {
        if (e == null) {
            Logger.d("更新成功：%s", this.rule.getUpdatedAt());
        } else {
            Logger.d("更新失败：%s,%s", e.getMessage(), e.getErrorCode());
        }
    }
}
