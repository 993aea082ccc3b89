/*
 * Receives one page of remote rules from the Bmob query started by RulePageQueryTask. A non-empty
 * page goes to RuleInsertTask through CCApp's helper, and an empty page only logs that no data is
 * left. A failure marks the worker's run as failed, resets the saved timestamp and shows a
 * notification with the message and error code.
 */
package app.blocker.sync;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.List;

import common.text.builder.helpers.Strings;
import com.orhanobut.logger.Logger;
import app.update.NotificationHelper;

import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.database.bmobmodel.NetRuleModel;

public class RulePageListener extends FindListener<NetRuleModel> {

    public final RulePageQueryTask task;

    public RulePageListener(RulePageQueryTask task) {
        this.task = task;
    }

    @Override
    public void done(final List queryResultPage, BmobException e) {
        if (e == null) {
            if (queryResultPage.size() > 0) {
                CCApp.getAppHelper().execute(new RuleInsertTask(RulePageListener.this, queryResultPage));
            } else {
                // An empty page schedules nothing, so the counters and the stored timestamp keep
                // their values.
                Logger.d("没有数据了");
            }
        } else {
            Logger.d("查询失败:%s,%s", e.getMessage(), e.getErrorCode());
            // The rows of this page were never fetched, so the next run starts again from this
            // run's start.
            task.worker.pageFailed = true;
            task.preferences.edit().putLong("lastdownnetrules", task.worker.startedFrom).apply();
            NotificationHelper.showDataUpdateNotification(task.worker.getApplicationContext(), Strings.builder("查询失败:")
                    .append(e.getMessage()).append(",").append(e.getErrorCode()).toString());
        }
    }
}
