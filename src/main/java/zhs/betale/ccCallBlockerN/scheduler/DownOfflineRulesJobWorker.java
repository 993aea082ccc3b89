/*
 * Schedules and runs a one-time WorkManager job that downloads offline blocking rules from Bmob at
 * most once every 72,000,000 ms (20 hours), unless it was started manually. scheduleDownload gates
 * on time and settings, then enqueues unique work under one tag. doWork repeats the same gate,
 * initialises Bmob and hands an OfflineRulesTask to the app executor. That task and the callbacks
 * RuleFindCallback and RuleFileDownloadListener all receive this worker, whose public paging
 * fields, pageFailed and startedFrom are the state they share. queryNetRules and downloadFile are
 * the entry points for the record query and the file download.
 */
package zhs.betale.ccCallBlockerN.scheduler;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import androidx.work.Data;
import androidx.work.Constraints;
import androidx.work.WorkManager;
import androidx.work.OneTimeWorkRequest;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobConfig;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;

import app.blocker.permission.PermissionUtils;
import app.blocker.sync.OfflineRulesTask;
import app.blocker.sync.RuleFileDownloadListener;
import app.blocker.sync.RuleFindCallback;
import android.util.Base64;
import common.text.builder.helpers.Strings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.database.bmobmodel.DbFile;

public class DownOfflineRulesJobWorker extends Worker {

    public DownOfflineRulesJobWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * These fields are public so the sync classes holding this worker can advance them. Each run
     * gets a new worker, so a run starts at size 200, offset 0 and count 0.
     */
    public int pageSize = 200, pageOffset = 0;
    public int fetchedCount = 0;
    /**
     * Set when a page request fails; the last-download time then goes back to startedFrom, this
     * run's start, and no later page moves it.
     */
    public boolean pageFailed = false;
    /**
     * Assigned in doWork from the stored last-download time, before the gate runs.
     */
    public long startedFrom;
    public static void assertExists(File f) throws FileNotFoundException {
        if (!f.exists()) throw new FileNotFoundException(Strings.concat("Not found: ",f));
    }

    /**
     * isFile is also false for a directory, so this rejects directories as well as missing paths.
     */
    public static void assertIsFile(File f) throws IOException {
        if (!f.isFile()) throw new IOException(Strings.concat("Not a file: ",f));
    }

    /**
     * Starts an asynchronous query for DbFile records and returns false at once. The callback gets
     * the local count, the stored "md5" string (a fixed default if none is saved), the
     * last-download date and the manual flag.
     */
    public final boolean queryNetRules(Context context, SharedPreferences prefs, long localCount, Date downDate, boolean manual) {
        String md5 = prefs.getString("md5", "c73a8c73fc52637c74f21be7e2102684");
        new BmobQuery<DbFile>(null).findObjects(new RuleFindCallback(this, localCount, md5, context, prefs, downDate, manual));
        return false;
    }

    public static void scheduleDownload(Context context, boolean manual, long delaySeconds) {
        SharedPreferences prefs = context.getSharedPreferences("ver", Context.MODE_PRIVATE);
        // With no stored time, the default puts the window 5 s in the past. For example, at now N:
        // N < N-72,005,000+72,000,000 = N-5000 is false, so a first run passes.
        long lastDownload = prefs.getLong("lastdownnetrules", System.currentTimeMillis() - 72000000 - 5000);
        // Automatic requests stop here if the window has not elapsed or the "networkblock"
        // preference (default true) is off. Manual requests skip both checks.
        if (!manual && (System.currentTimeMillis() < lastDownload + 72000000
                || !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("networkblock", true))) {
            return;
        }
        PermissionUtils.checkPermissions(context);
        Map<String, Object> inputMap = new HashMap<>();
        inputMap.put("manual", manual);
        // The manual flag travels in the input Data so doWork can apply the same gate.
        Data data = new Data.Builder().putAll(inputMap).build();
        String WORK_TAG = "down_offline_rules_job_worker_tag";
        Constraints.Builder constraintsBuilder = new Constraints.Builder();
        constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints constraints = constraintsBuilder.build();
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(DownOfflineRulesJobWorker.class);
        builder.setInitialDelay(TimeUnit.SECONDS.toMillis(delaySeconds), TimeUnit.MILLISECONDS);
        builder.setConstraints(constraints);
        builder.setInputData(data);
        builder.addTag(WORK_TAG);
        OneTimeWorkRequest workRequest = builder.build();
        // With KEEP, a request is dropped while work with this name is still pending or running,
        // so repeated calls do not stack downloads.
        WorkManager.getInstance(context).beginUniqueWork(WORK_TAG, ExistingWorkPolicy.KEEP, workRequest).enqueue();
    }

    @Override
    public ListenableWorker.Result doWork() {
        // Read from the raw map: a missing key or any non-Boolean value counts as an automatic
        // run.
        Object manualValue = getInputData().getKeyValueMap().get("manual");
        boolean manual;
        if (manualValue instanceof Boolean) {
            manual = (Boolean) manualValue;
        } else {
            manual = false;
        }
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("ver", Context.MODE_PRIVATE);
        // The same default and gate as scheduleDownload are applied again, because the initial
        // delay may have passed since the request was enqueued.
        long lastDownload = prefs.getLong("lastdownnetrules", System.currentTimeMillis() - 72000000 - 5000);
        Date downDate = new Date(lastDownload);
        startedFrom = lastDownload;

        if (!manual && (System.currentTimeMillis() < lastDownload + 72000000
                || !PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("networkblock", true))) {
            return ListenableWorker.Result.success();
        }
        Bmob.initialize(new BmobConfig.Builder(getApplicationContext())
            .setApplicationId(new String(Base64.decode("MjlhMGFjM2E2OTg1ZDU3NmMxYmZiNWM3YWZmYTIyZmU=", Base64.DEFAULT)))
            .build());
        CCApp.getAppHelper().execute(
            new OfflineRulesTask(this, prefs, downDate, manual)
        );
        // Success is returned once the task is handed off, so a failed download never reaches
        // WorkManager as a failure or retry.
        return ListenableWorker.Result.success();
    }

    public final void downloadFile(Context context, DbFile offFile, SharedPreferences prefs) {
        BmobFile bmobFile = offFile.getV8();
        // A record without a rules file is skipped and gets no listener.
        if (bmobFile == null) return;
        bmobFile.download(new RuleFileDownloadListener(this, context, bmobFile, offFile, prefs));
    }

}
