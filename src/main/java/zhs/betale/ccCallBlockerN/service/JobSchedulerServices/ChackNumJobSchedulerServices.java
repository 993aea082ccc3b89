/*
 * Screens an incoming call number as a background job: empty numbers and numbers already in the
 * blocked database end the job at once, otherwise an online lookup runs on the app executor. When
 * the lookup says block, a follow-up job for UpdateNetRulesJobSchedulerServices is scheduled with
 * the number and the rule text, and the cache directory is cleared. Every lookup result ends this
 * job through jobFinished.
 */
package zhs.betale.ccCallBlockerN.service.JobSchedulerServices;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.database.BlockedNumberDatabase;
import zhs.betale.ccCallBlockerN.util.ConfigStringHelper;
import zhs.betale.ccCallBlockerN.util.FileUtils;
import zhs.betale.ccCallBlockerN.util.NumberLookup;
import zhs.betale.ccCallBlockerN.util.PhoneNumberFormatter;

public class ChackNumJobSchedulerServices extends JobService {

  @Override
  public boolean onStartJob(final JobParameters jp) {
    // A missing key yields null, which falls through to return false below.
    final String incomingNumber = jp.getExtras().getString("incoming_number");
    if (incomingNumber != null) {
      if(incomingNumber.isEmpty()) return false;
      final Context appContext = getApplicationContext();
      final String number = PhoneNumberFormatter.format(incomingNumber);
      // Check blacklist
      if (BlockedNumberDatabase.isBlocked(appContext, number)) {
        // Returning false tells the system the job is already done, so no jobFinished call is
        // owed.
        return false;
      }

      // Check online if not known
      CCApp.getExecutor().execute(new Runnable() {
          @Override
          public void run() {
            new NumberLookup((byte) 0).lookup(appContext, number, new NumberLookup.LookupCallback() {
                @Override
                public void onLookupResult(boolean blocked, String reason, String rule) {
                  if (blocked) {
                    String blockedrule = "[" + reason + "]" + rule
                    + new String(ConfigStringHelper.get("5qCH6K6w"));
                    JobScheduler jobScheduler = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    ComponentName serviceName = new ComponentName(appContext, UpdateNetRulesJobSchedulerServices.class);

                    PersistableBundle persistableBundle = new PersistableBundle();
                    persistableBundle.putString("incoming_number", number);
                    persistableBundle.putString("blockedrule", blockedrule);

                    // Uses a fixed id of 1001, so scheduling again while one with that id is
                    // pending replaces the pending job.
                    JobInfo jobInfo = new JobInfo.Builder(1001, serviceName)
                      .setExtras(persistableBundle)
                      .setMinimumLatency(10000) // 10 seconds
                      .setOverrideDeadline(60000) // 1 minute
                      .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY) // Any network is OK
                      .setPersisted(true)
                      .setBackoffCriteria(3000, JobInfo.BACKOFF_POLICY_LINEAR) // If the job fails, retry with a linear backoff starting at 3 seconds
                      .build();

                    if (jobScheduler != null) {
                      jobScheduler.schedule(jobInfo);
                    }

                    FileUtils.clearDirectory(appContext.getCacheDir());
                  }
                  // Runs for both blocked and unblocked results; false asks the system not to
                  // reschedule this job.
                  jobFinished(jp, false);
                }
              });
          }
        });
      // True keeps the job running until the lookup callback calls jobFinished.
      return true;
    }
    return false;
  }

  @Override
  public boolean onStopJob(JobParameters jobParameters) {
    // False means a job stopped early is not rescheduled.
    return false;
  }

}
