/*
 * Handles the list of offline rule files returned by a Bmob query and picks an incremental or a
 * full update for each file. If the server file's MD5 equals the stored one and its rule count
 * exceeds the local count by at most 20000, it counts the rules updated after the given date and
 * hands the result to RuleCountCallback. Otherwise it asks the worker to download the whole file.
 */
package app.blocker.sync;

import android.content.Context;
import android.content.SharedPreferences;

import app.update.NotificationHelper;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.Date;
import java.util.List;

import zhs.betale.ccCallBlockerN.database.bmobmodel.DbFile;
import zhs.betale.ccCallBlockerN.database.bmobmodel.NetRuleModel;
import zhs.betale.ccCallBlockerN.scheduler.DownOfflineRulesJobWorker;

public class RuleFindCallback extends FindListener<DbFile> {
    public final DownOfflineRulesJobWorker worker;
    public final long maxCount;
    public final String md5;
    public final Context context;
    public final SharedPreferences preferences;
    public final Date date;
    public final boolean fullSync;

    public RuleFindCallback(DownOfflineRulesJobWorker downOfflineRulesJobWorker, long count, String md5, Context context, SharedPreferences preferences, Date date, boolean fullSync) {
        worker = downOfflineRulesJobWorker;
        maxCount = count;
        this.md5 = md5;
        this.context = context;
        this.preferences = preferences;
        this.date = date;
        this.fullSync = fullSync;
    }

    @Override
    public void done(List<DbFile> dbRules, BmobException e) {
        if (e == null) {
            for (DbFile rule : dbRules) {
                int ruleCount = rule.getCount();
                String ruleMd5 = rule.getMd5();
                BmobQuery<NetRuleModel> query = new BmobQuery<>(null);
                // Example: a server count of 120000 with 100000 local rows passes (100000 <=
                // 100000), but 99999 local rows fall back to a full download.
                if ((ruleCount - 20000) <= maxCount &&
                        ruleMd5.equals(md5)
                ) {
                    // 相同md5已下载,通过最后更新时间查询
                    BmobDate bdate = new BmobDate(date);
                    // Only rules whose updatedAt is later than the date given to this callback are
                    // counted.
                    query.addWhereGreaterThan("updatedAt", bdate);
                    query.count(NetRuleModel.class, new RuleCountCallback(this));

                } else {
                    this.worker.downloadFile(context, rule, preferences);
                }
            }
        } else {
            NotificationHelper.showDataUpdateNotification(worker.getApplicationContext(),
                    "查询失败：" + e.getMessage() + "," + e.getErrorCode());
        }

    }
}
