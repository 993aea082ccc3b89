/*
 * Reacts to the outcome of a Bmob file download for offline rules. On success it hands itself to
 * an OfflineImportTask through CCApp's helper; on failure it only logs the error code and message.
 * While the download runs, it posts progress notifications through the worker's application
 * context. The import task receives this listener itself, so the captured file, context, DbFile
 * record and preferences travel with it.
 */
package app.blocker.sync;

import android.content.Context;
import android.content.SharedPreferences;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.DownloadFileListener;

import common.text.builder.helpers.Strings;
import com.orhanobut.logger.Logger;
import app.update.NotificationHelper;

import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.database.bmobmodel.DbFile;
import zhs.betale.ccCallBlockerN.scheduler.DownOfflineRulesJobWorker;

public class RuleFileDownloadListener extends DownloadFileListener {
    public final BmobFile file;

    public final Context context;

    public final DbFile dbFile;

    public final SharedPreferences preferences;

    public final DownOfflineRulesJobWorker worker;

    public RuleFileDownloadListener(DownOfflineRulesJobWorker worker, Context context,
                                    BmobFile file, DbFile dbFile, SharedPreferences preferences) {
        this.worker = worker;
        this.context = context;
        this.file = file;
        this.dbFile = dbFile;
        this.preferences = preferences;
    }

    @Override
    public void done(String s, BmobException e) {
        if (e == null) {
            Logger.d("下载成功");
            // The import work goes to CCApp's helper through execute instead of running inside
            // this download callback.
            CCApp.getAppHelper().execute(new OfflineImportTask(this));
        } else {
            String error = Strings.builder("下载失败：").append(e.getErrorCode()).append(",").append(e.getMessage()).toString();
            Logger.d(error);
        }
    }

    @Override // 拿到百分比
    public void onProgress(Integer integer, long l) {
        // Only percentages whose last digit is 0 to 4 notify, so 23% shows a notification and 27%
        // does not, which spaces out repeated updates of the same notification.
        int i = integer % 10;
        if (i < 5) {
            NotificationHelper.showDataUpdateNotification(worker.getApplicationContext(),
                    "获取离线数据进度" + integer + "%");
        }
    }
}
