package app.blocker.sync;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.List;

import app.core.AppHelper;
import app.logging.Logger;
import app.update.NotificationHelper;

import zhs.betale.ccCallBlockerN.CCApp;

/**
 * Handles one page of query results; only a non-empty page is handed on for insertion.
 */
public class RulePageListener extends FindListener {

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
                // An empty page means the offset is past the last row.
                Logger.sink.write("没有数据了");
            }
        } else {
            Logger.log("查询失败:%s,%s", e.getMessage(), e.getErrorCode());
            // Failures are shown to the user as well as logged, with message and error code.
            NotificationHelper.showDataUpdateNotification(task.worker.a(), AppHelper.startMessage("查询失败:")
                    .append(e.getMessage()).append(",").append(e.getErrorCode()).toString());
        }
    }
}
