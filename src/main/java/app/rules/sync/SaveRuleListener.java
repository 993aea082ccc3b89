/*
 * Logs whether creating a remote rule record succeeded, with the held model's objectId on success
 * or the error message on failure.
 */
package app.rules.sync;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.orhanobut.logger.Logger;
import zhs.betale.ccCallBlockerN.database.bmobmodel.NetRuleModel;
import zhs.betale.ccCallBlockerN.service.UploadNetRules;

public class SaveRuleListener extends SaveListener<String> {
    public final NetRuleModel rule;

    /**
     * The service is not stored; only the model is kept for the log line.
     */
    public SaveRuleListener(UploadNetRules service, NetRuleModel model) {

        this.rule = model;
    }

    @Override
    public void done(String objectId, BmobException e) {

        if (e == null) {
            // This logs the objectId read from the held model, not the objectId argument passed to
            // done.
            Logger.d("创建数据成功：%s", rule.getObjectId());
        } else {
            Logger.d("创建数据失败：%s", e.getMessage());
        }
    }
}
