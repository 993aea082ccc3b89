/*
 * Background job that takes a caller's number from its input data, strips the country code and
 * asks RuleManager to fetch rules for it, with a RuleUploadCallback receiving the result.
 */
package zhs.betale.ccCallBlockerN.scheduler;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.blocker.sync.RuleUploadCallback;
import app.update.NotificationHelper;
import app.update.RuleManager;

public class ChackNumJobWorker extends Worker {

    public ChackNumJobWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        String num = getInputData().getString("incoming_number");
        // A missing or empty number ends the job as successful, so WorkManager does not retry it.
        if (num == null || num.isEmpty()) return ListenableWorker.Result.success();
        Context context = getApplicationContext();
        num = NotificationHelper.stripCountryCode(num);
        new RuleManager().fetchRules(context, num,
            new RuleUploadCallback(this, context, num));
        // Success is reported as soon as the fetch starts, without waiting for the callback.
        return ListenableWorker.Result.success();
    }

}
