/*
 * Starts an offline-rule update check. Without a network it shows a notification and stops;
 * otherwise it counts the NetRule rows stored locally and passes that count, the date and the
 * fullSync flag to the worker's queryNetRules.
 */
package app.blocker.sync;

import android.content.SharedPreferences;

import app.update.NotificationHelper;
import io.objectbox.Box;

import java.util.Date;

import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.liteorm.NetworkUtils;
import zhs.betale.ccCallBlockerN.liteorm.model.NetRule;
import zhs.betale.ccCallBlockerN.scheduler.DownOfflineRulesJobWorker;

public class OfflineRulesTask implements Runnable {
    public final DownOfflineRulesJobWorker worker;
    public final SharedPreferences preferences;
    public final Date date;
    public final boolean fullSync;

    public OfflineRulesTask(DownOfflineRulesJobWorker downOfflineRulesJobWorker, SharedPreferences preferences, Date date, boolean fullSync) {
        this.worker = downOfflineRulesJobWorker;
        this.preferences = preferences;
        this.date = date;
        this.fullSync = fullSync;
    }

    @Override
    public void run() {
        if (!NetworkUtils.isNetworkAvailable(worker.getApplicationContext())) {
            NotificationHelper.showDataUpdateNotification(worker.getApplicationContext(), "请连接网络再升级数据...");
            return;
        }
        // check update
        Box<NetRule> netRuleRuleBox = ((CCApp) worker.getApplicationContext()).getBoxStore(worker.getApplicationContext()).boxFor(NetRule.class);
        // The count is read and the box's thread resources are released before control passes to
        // queryNetRules, so this thread holds no ObjectBox resources during that call.
        long count = netRuleRuleBox.count();
        netRuleRuleBox.closeThreadResources();
        worker.queryNetRules(worker.getApplicationContext(), preferences, count, date, fullSync);
    }
}
