/*
 * Imports an offline rule file into the ObjectBox NetRule store after a download finishes. It
 * checks the downloaded archive's MD5 against the expected DbFile, unzips the archive into the
 * cache directory, deletes it, and reads "ol.db" line by line, replacing every stored NetRule
 * inside one transaction. On success it records the file's last-update time and MD5 in
 * preferences, shows the new row count and posts OfflineImportFinished. The extracted file is
 * deleted whether or not the import succeeds.
 */
package app.blocker.sync;

import android.content.SharedPreferences;

import app.update.NotificationHelper;
import filepicker.listeners.FileHelper;
import org.greenrobot.eventbus.EventBus;
import com.orhanobut.logger.Logger;
import io.objectbox.Box;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.blocker.legacy.stub.OfflineImportFinished;
import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.liteorm.model.NetRule;
import zhs.betale.ccCallBlockerN.scheduler.DownOfflineRulesJobWorker;

public class OfflineImportTask implements Runnable {
    public final RuleFileDownloadListener download;

    public OfflineImportTask(RuleFileDownloadListener download) {
        this.download = download;
    }

    @Override
    public void run() {
        File oleDb;
        // The archive is expected in the cache "bmob" subdirectory, under the file name reported
        // by the download listener.
        File downloadedFile = new File(download.context.getCacheDir() + "/bmob/", download.file.getFilename());
        if (!FileHelper.getInstance().verifyMd5(download.dbFile.getMd5(), downloadedFile)) {
            Logger.e("Offline file md5 not match!");
            // A mismatch stops before unzipping, leaving the archive and all stored rules
            // untouched.
            return;
        }
        try {
            FileHelper.getInstance().unzip(downloadedFile.getAbsolutePath(), download.context.getCacheDir().getAbsolutePath());
        } catch (IOException e1) {
            e1.printStackTrace();
            return;
        }
        if (!downloadedFile.delete()) {
            Logger.e("downloaded file delete failed.");
        }
        oleDb = new File(download.context.getCacheDir().getAbsolutePath() + "/ol.db");
        try {
            // Failures here are only printed. If the file is missing, the FileInputStream below
            // throws, and the outer catch handles it.
            DownOfflineRulesJobWorker.assertExists(oleDb);
            DownOfflineRulesJobWorker.assertIsFile(oleDb);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        NotificationHelper.showDataUpdateNotification(download.worker.getApplicationContext(), "正在导入离线数据...请等待完成");
        Box<NetRule> netRuleRuleBox = ((CCApp) download.worker.getApplicationContext()).getBoxStore(download.worker.getApplicationContext()).boxFor(NetRule.class);
        // The reader and stream are closed even when the import fails.
        try (FileInputStream fis = new FileInputStream(oleDb);
             BufferedReader br = new BufferedReader(new InputStreamReader(fis))) {

            // 跳过首行
            br.readLine();
            // 分批写入，每批10000条
            List<NetRule> rules = new ArrayList<>(10000);
            // Existing rows are deleted in the same transaction as the batches, so a failure
            // mid-file rolls back to the rules stored before the import.
            netRuleRuleBox.getStore().callInTx(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    String line;
                    // 删除所有记录避免重复导入
                    netRuleRuleBox.removeAll();
                    while ((line = br.readLine()) != null) {
                        // Each data line is split on commas and passed whole to the NetRule
                        // constructor. Example: 25001 data lines are stored as batches of 10000
                        // and 10000, then 5001 at the end.
                        rules.add(new NetRule(line.split(",")));
                        if (rules.size() >= 10000) {
                            netRuleRuleBox.put(rules);
                            rules.clear();
                        }

                    }
                    br.close();
                    fis.close();
                    // Stores the final partial batch; when the line count is an exact multiple of
                    // 10000, this puts an empty list.
                    netRuleRuleBox.put(rules);
                    return null;
                }
            });
            SharedPreferences.Editor editor = download.preferences.edit();
            // Runs only after the transaction commits. A non-numeric last-update value throws
            // here, so the rules stay imported but the preferences, notification and event are
            // skipped.
            editor.putLong("lastdownnetrules", Long.parseLong(download.dbFile.getLastupdate()));
            editor.putString("md5", download.dbFile.getMd5());
            editor.apply();
            NotificationHelper.showDataUpdateNotification(download.worker.getApplicationContext(), "获取离线" + netRuleRuleBox.count() + "数据成功");
            EventBus.getDefault().post(new OfflineImportFinished());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            netRuleRuleBox.closeThreadResources();
            if (!oleDb.delete()) {
                Logger.e("downloaded file delete failed.");
            }
        }
    }
}
