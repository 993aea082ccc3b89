/*
 * Refreshes the local store of network blocking rules from a Bmob backend, either by importing a
 * full zipped rule file or by paging through recently updated rows. onStartJob first decides
 * whether to run (the manual extra, a four-hour interval and the networkblock preference), then
 * moves to CCApp's executor and chains asynchronous Bmob callbacks. A DbFile query supplies the
 * server rule count, and comparing it with the local count selects a full download, no action, or
 * incremental paging. The full path checks the file's MD5, unzips it to ol.db and imports it
 * inside one store transaction. Both paths share the lastdownnetrules time in the "ver"
 * preferences, and their exits call jobFinished with false, so the system does not reschedule the
 * job on its own.
 */
package zhs.betale.ccCallBlockerN.service.JobSchedulerServices;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.DownloadFileListener;
import cn.bmob.v3.listener.FindListener;

import com.a.a.f;

import io.objectbox.Box;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.database.bmobmodel.DbFile;
import zhs.betale.ccCallBlockerN.database.bmobmodel.NetRuleModel;
import zhs.betale.ccCallBlockerN.liteorm.NetworkUtils;
import zhs.betale.ccCallBlockerN.liteorm.model.NetRule;
import zhs.betale.ccCallBlockerN.liteorm.model.NetRule_;
import zhs.betale.ccCallBlockerN.util.ConfigStringHelper;
import zhs.betale.ccCallBlockerN.util.PhoneNumberFormatter;
import zhs.betale.ccCallBlockerN.util.filesutils.FileUtils;

/**
 * A JobService used for both scheduled and manual runs; all real work happens on CCApp's executor
 * and in Bmob callbacks after onStartJob has returned.
 */
public class DownOfflineRulesJobSchedulerServices extends JobService {
    /**
     * Rows from ol.db collect here in the full-download path until a batch of 5000 is reached; the
     * incremental path reassigns it but builds its own per-page lists.
     */
    ArrayList<NetRule> netRules;
    /**
     * Counts rules added by incremental pages in the current run; it feeds only the progress
     * output at the end of each page.
     */
    int rowsLoaded = 0;
    private int retries = 1;
    /**
     * Counts incremental pages that have finished in the current run; it is reset before the pages
     * are scheduled.
     */
    int pagesLoaded = 0;
    // Set when a page request fails; the last-download time then stays at this run's start.
    boolean pageFailed = false;

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        // A manual run, marked by the "manual" extra, skips both the interval check and the
        // networkblock preference check below.
        boolean isManuell = jobParameters.getExtras().getBoolean("manual", false);

        // Mode 0 is Context.MODE_PRIVATE. The "ver" file holds lastdownnetrules, which is read
        // here and written by both download paths.
        final SharedPreferences sp = getSharedPreferences("ver", 0);

        // 默认为20小时前
        final long lastDownNetRule = sp.getLong("lastdownnetrules", System.currentTimeMillis() - 72000000L - 5000);

        // modifiedAt is the lower bound on updatedAt for the incremental query. On a first run the
        // default is now minus 72000000 ms and 5000 ms, so it is already past the 14400000 ms
        // interval, and an automatic run continues if networkblock is on.
        final Date modifiedAt = new Date(lastDownNetRule);
        // An automatic run stops unless at least 14400000 ms have passed since lastDownNetRule and
        // networkblock is enabled. For example, a run three hours after the last download returns
        // false at once.
        if (!isManuell) {
            // 自动更新间隔4小时
            if (System.currentTimeMillis() < lastDownNetRule + 14400000L || !PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("networkblock",false)) {
                // Returning false tells JobScheduler that no work is pending, so jobFinished must
                // not be called on this branch.
                return false;
            }
        }
        // Bmob has to be initialized before any BmobQuery or download below. The application key
        // is decoded at runtime by ConfigStringHelper.
        Bmob.initialize(getApplicationContext(),
                new String(ConfigStringHelper.decode("MjlhMGFjM2E2OTg1ZDU3NmMxYmZiNWM3YWZmYTIyZmU=")), "fir");
        // The network check and the Bmob chain start on CCApp's executor, which is why onStartJob
        // returns true and leaves the end of the job to jobFinished calls.
        CCApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Without a connection the job shows a message and ends without rescheduling.
                if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                    PhoneNumberFormatter.showMessage(getApplicationContext(), "请连接网络再升级数据...");
                    jobFinished(jobParameters, false);
                    return;
                }
                // localCount is read once here and decides the branch for every DbFile row below.
                final Box<NetRule> netRuleBox = CCApp.getBoxStore().b(NetRule.class);
                final long localCount = netRuleBox.b();
                // No constraint is set, so the query returns every DbFile row on the server.
                BmobQuery<DbFile> query = new BmobQuery<>();
                query.findObjects(new FindListener<DbFile>() {
                    @Override
                    public void done(List<DbFile> list, BmobException e) {
                        if (e == null) {
                            // With no rows the job ends here and the loop body never runs.
                            if (list.isEmpty()) jobFinished(jobParameters, false);
                            // Each DbFile row returned runs the branch selection on its own, using
                            // its count against the same localCount.
                            for (DbFile dbFile : list) {
                                int netRuleCount = dbFile.getCount();
                                f.c("Offline Count: " + netRuleCount);
                                BmobQuery<NetRuleModel> query = new BmobQuery<>();
                                // A full download is chosen when the server count exceeds the
                                // local count by more than 10000. For example, a server count of
                                // 300000 against 250000 local gives 290000 > 250000. A server
                                // count of 255000 gives 245000, which is not greater, so one of
                                // the branches below runs.
                                if ((netRuleCount - 10000) > localCount) {
                                    // A second, unconstrained DbFile query fetches the rows whose
                                    // file fields are used for the download.
                                    new BmobQuery<DbFile>().findObjects(new FindListener<DbFile>() {
                                        @Override
                                        public void done(List<DbFile> list, BmobException e) {
                                            if (e == null) {
                                                if (list.isEmpty()) jobFinished(jobParameters, false);
                                                for (DbFile dbFile : list) {
                                                    // getV8 supplies the zipped rule file; a row without
                                                    // one ends the job at the else branch below.
                                                    final BmobFile bmobFile = dbFile.getV8();

                                                    if (bmobFile != null) {
                                                        // The listener's done and onProgress methods are
                                                        // called by the Bmob download. done reports success
                                                        // or failure once, and onProgress reports
                                                        // percentages while the file arrives.
                                                        bmobFile.download(new DownloadFileListener() {
                                                            @Override
                                                            public void done(String savePath, BmobException e) {
                                                                // On success the MD5 check, unzip and import move
                                                                // onto the executor, so the listener returns before
                                                                // that work starts.
                                                                if (e == null) {
                                                                    f.a("下载成功");
                                                                    CCApp.getExecutor().execute(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            boolean success = true;
                                                                            String errorMsg = null;

                                                                            // The file is looked up under cacheDir/bmob/ by its
                                                                            // Bmob file name, not through the savePath passed to
                                                                            // done.
                                                                            File updateFile = new File(getApplicationContext().getCacheDir() +

                                                                                    "/bmob/", bmobFile.getFilename());


                                                                            FileUtils.getInstance();
                                                                            String digest = dbFile.getMd5();
                                                                            // A missing or empty MD5 on the DbFile row counts as
                                                                            // a mismatch, so the file is never unzipped without
                                                                            // a digest to compare against.
                                                                            if (TextUtils.isEmpty(digest)) {
                                                                                success = false;
                                                                                errorMsg = "MD5 string empty or updateFile null";
                                                                                Log.e(FileUtils.tag, errorMsg);
                                                                            }
                                                                            else {
                                                                                String calculatedDigest = FileUtils.calculateMd5(updateFile);
                                                                                if (calculatedDigest != null) {
                                                                                    Log.v(FileUtils.tag, "Calculated digest: " + calculatedDigest);
                                                                                    Log.v(FileUtils.tag, "Provided digest: " + digest);

                                                                                    // The comparison ignores case, so an upper-case hex
                                                                                    // digest on the server matches a lower-case one
                                                                                    // computed locally.
                                                                                    success = calculatedDigest.equalsIgnoreCase(digest);
                                                                                } else {
                                                                                    success = false;
                                                                                    errorMsg = "calculatedDigest null";
                                                                                    Log.e(FileUtils.tag, errorMsg);
                                                                                }
                                                                            }
                                                                            // A failed check ends the job before unzipping; the
                                                                            // downloaded file stays in the cache directory.
                                                                            if (!success) {
                                                                                f.b("Offline file md5 not match!");
                                                                                jobFinished(jobParameters, false);
                                                                                return;
                                                                            }

                                                                            try {
                                                                                FileUtils.getInstance();
                                                                                // The archive is extracted into the cache directory
                                                                                // root, where ol.db is expected next; an IOException
                                                                                // ends the job without touching the store.
                                                                                FileUtils.unzip(updateFile.getAbsolutePath(), getApplicationContext().getCacheDir().getAbsolutePath());
                                                                            } catch (IOException e1) {
                                                                                e1.printStackTrace();
                                                                                jobFinished(jobParameters, false);
                                                                                return;
                                                                            }
                                                                            // The archive is deleted once extracted. A failed
                                                                            // delete is only reported, and the import still goes
                                                                            // ahead.
                                                                            if (!updateFile.delete()) {
                                                                                f.b("downloaded file delete failed.");
                                                                            }

                                                                            // ol.db is the extracted rule list, one rule per
                                                                            // line after a first line that is not imported.
                                                                            File olFile = new File(getApplicationContext().getCacheDir().getAbsolutePath() + "/ol.db");
                                                                            try {
                                                                                // Both exceptions are caught and printed right away,
                                                                                // so a missing ol.db does not stop the flow here.
                                                                                // The FileInputStream below then throws
                                                                                // FileNotFoundException, which the catch at the end
                                                                                // of the import block handles.
                                                                                if (!olFile.exists()) {
                                                                                    throw new FileNotFoundException("Not found: " + olFile);
                                                                                } else {
                                                                                    if (!olFile.isFile()) {
                                                                                        throw new IOException("Not a file: " + olFile);
                                                                                    }
                                                                                }
                                                                            } catch (FileNotFoundException e1) {
                                                                                e1.printStackTrace();
                                                                            } catch (IOException e1) {
                                                                                e1.printStackTrace();
                                                                            }
                                                                            // The reader and stream are closed even when reading fails.
                                                                            try (InputStream inputStream = new FileInputStream(olFile);
                                                                                 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                                                                                // The first line is read before the transaction
                                                                                // starts, so it never becomes a rule.
                                                                                String line = reader.readLine(); //読み飛ばす
                                                                                // The initial capacity matches the batch size, so
                                                                                // the list need not grow between batches.
                                                                                netRules = new ArrayList<>(5000);

                                                                                // One transaction: a read or parse error rolls the
                                                                                // store back to the rules it held before the import.
                                                                                CCApp.getBoxStore().callInTx(new Callable<Void>() {
                                                                                    @Override
                                                                                    public Void call() throws Exception {
                                                                                        String line;
                                                                                        // netRuleBox.d() runs inside the transaction before
                                                                                        // any line is read, so it commits or rolls back
                                                                                        // together with the import.
                                                                                        netRuleBox.d();
                                                                                        for (; ; ) {
                                                                                            line = reader.readLine();
                                                                                            if (line != null) {
                                                                                                // Each line is passed through
                                                                                                // org.greenrobot.essentials.a_2.a before being
                                                                                                // wrapped in a NetRule.
                                                                                                netRules.add(new NetRule(org.greenrobot.essentials.a_2.a(line)));
                                                                                            } else {
                                                                                                break;
                                                                                            }
                                                                                            // Batches keep the list at no more than 5000 rows.
                                                                                            // For example, 12000 data lines are passed to
                                                                                            // netRuleBox.a in two batches of 5000 inside the
                                                                                            // loop, and the last 2000 are passed at the end.
                                                                                            if (netRules.size() >= 5000) {//一回5000行ずつ
                                                                                                netRuleBox.a(netRules);
                                                                                                netRules.clear();
                                                                                            }
                                                                                        }
                                                                                        // The streams are closed inside the transaction once
                                                                                        // end of input is reached; try-with-resources closes
                                                                                        // them again on exit, which has no further effect on
                                                                                        // readers that are already closed.
                                                                                        reader.close();
                                                                                        inputStream.close();
                                                                                        // This call handles the tail left after the last
                                                                                        // full batch, and is also reached with an empty list
                                                                                        // when the line count is an exact multiple of 5000.
                                                                                        netRuleBox.a(netRules);
                                                                                        return null;
                                                                                    }
                                                                                });
                                                                                SharedPreferences.Editor editor = sp.edit();
                                                                                // The stored time becomes the DbFile row's
                                                                                // lastupdate, parsed as a decimal long. If parsing
                                                                                // throws, the catch below handles it: the imported
                                                                                // rules stay committed and the stored time is left
                                                                                // unchanged.
                                                                                editor.putLong("lastdownnetrules", Long.parseLong(dbFile.getLastupdate()));
                                                                                editor.apply();
                                                                                // The message is built with the store's value from
                                                                                // netRuleBox.b() after the transaction has
                                                                                // committed.
                                                                                PhoneNumberFormatter.showMessage(getApplicationContext(), "获取离线" + netRuleBox.b() + "数据成功");
                                                                            } catch (Exception e2) {
                                                                                e2.printStackTrace();
                                                                            } finally {
                                                                                // ol.db is deleted on every exit from the try block,
                                                                                // whether the import succeeded or not.
                                                                                if (!olFile.delete()) {
                                                                                    f.b("downloaded file delete failed.");
                                                                                }
                                                                            }
                                                                            // Reached after a successful import and after any
                                                                            // exception caught above, so the full-download path
                                                                            // always ends the job here.
                                                                            jobFinished(jobParameters, false);
                                                                        }
                                                                    });

                                                                } else {
                                                                    // A failed download ends the job without
                                                                    // rescheduling, so a retry has to come from a later
                                                                    // scheduled or manual run.
                                                                    f.a("下载失败：" + e.getErrorCode() + "," + e.getMessage());
                                                                    jobFinished(jobParameters, false);
                                                                }
                                                            }

                                                            @Override
                                                            public void onProgress(Integer value, long total) {
                                                                // Reports are skipped for values whose last digit is
                                                                // 5 through 9. For example, 3 and 12 are shown,
                                                                // while 7 and 18 are not.
                                                                if (value % 10 < 5)//降低频率
                                                                    PhoneNumberFormatter.showMessage(getApplicationContext(), "获取离线数据进度" + value + "%");
                                                            }
                                                        });
                                                    } else {
                                                        // A DbFile row without a file ends the job.
                                                        jobFinished(jobParameters, false);
                                                    }
                                                }
                                            } else {
                                                // The second DbFile query failed; the error is
                                                // reported and the job ends.
                                                f.a("查询失败：" + e.getMessage());
                                                PhoneNumberFormatter.showMessage(getApplicationContext(), "查询失败：" + e.getMessage() + "," + e.getErrorCode());
                                                jobFinished(jobParameters, false);
                                            }
                                        }
                                    });
                                } else if(localCount > 250000) {
                                    query.addWhereGreaterThan("updatedAt", new BmobDate(modifiedAt));
                                    jobFinished(jobParameters, false);
                                }else {
                                    // Incremental path: only NetRuleModel rows updated after
                                    // modifiedAt are counted.
                                    query.addWhereGreaterThan("updatedAt", new BmobDate(modifiedAt));
                                    query.count(NetRuleModel.class, new CountListener() {
                                        @Override
                                        public void done(Integer integer, BmobException e) {
                                            if (e == null) {
                                                // Over 30000 changed rows requires Wi-Fi, and on
                                                // Wi-Fi the count is capped at 50000. For example,
                                                // 42000 on mobile data ends the job, while 80000 on
                                                // Wi-Fi becomes 50000, or 501 pages. A count of 0
                                                // ends the job at once.
                                                if (integer > 30000) {
                                                    if (!NetworkUtils.isWifiConnected(getApplicationContext())) {
                                                        PhoneNumberFormatter.showMessage(getApplicationContext(), "请连接WIFI再升级数据...");
                                                        jobFinished(jobParameters, false);
                                                        return;
                                                    } else if(integer>50000)integer = 50000;
                                                } else if (integer == 0) {
                                                    jobFinished(jobParameters, false);
                                                    return;
                                                }
                                                netRules = new ArrayList<>();
                                                // The connection is checked again here because the
                                                // count callback arrives some time after the first
                                                // check.
                                                if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                                                    PhoneNumberFormatter.showMessage(getApplicationContext(), "请连接网络再升级数据...");
                                                    jobFinished(jobParameters, false);
                                                    return;
                                                }
                                                f.a("pageN:%s ,limit:%s ,count:%s", integer / 100 + 1, 100, integer);

                                                // The counters and the failure flag are reset, since
                                                // the service instance's fields can still hold
                                                // values from an earlier run.
                                                pagesLoaded = 0;
                                                rowsLoaded = 0;
                                                pageFailed = false;
                                                // integer / 100 + 1 pages of 100 are scheduled. For
                                                // integer = 250 that is three pages with skips 200,
                                                // 100 and 0, posted at delays of 0, 600 and 1200 ms.
                                                // The page with skip 0 is requested last.
                                                for (int i = 0; i < integer / 100 + 1; i++) {
                                                    final int skip = (integer / 100 + 1 - i -1) * 100;
                                                    // Each query is posted 600 ms after the previous
                                                    // one, so the requests are spread out rather than
                                                    // sent all at once. For 501 pages the last one is
                                                    // posted 300000 ms after the first.
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            BmobQuery<NetRuleModel> query = new BmobQuery<>();
                                                            // Sorting newest first means a larger skip reaches
                                                            // older rows, so the oldest page is requested first
                                                            // and the newest page, at skip 0, last.
                                                            query.order("-updatedAt");
                                                            query.setLimit(100);
                                                            query.setSkip(skip);
                                                            query.findObjects(new FindListener<NetRuleModel>() {
                                                                @Override
                                                                public void done(final List<NetRuleModel> ruleModels, BmobException e) {
                                                                    if (e == null) {
                                                                        // An empty page, for example the highest skip when
                                                                        // the count is an exact multiple of 100, ends the
                                                                        // job through the else branch.
                                                                        if (ruleModels.size() > 0) {
                                                                            CCApp.getExecutor().execute(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    // The page's rows are handled on the executor and
                                                                                    // passed to CCApp.getBoxStore().a as a single
                                                                                    // Runnable.
                                                                                    CCApp.getBoxStore().a(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            ArrayList<NetRule> netRuleArrayList = new ArrayList<>(100);
                                                                                            for (NetRuleModel rule : ruleModels) {
                                                                                                //查询是否存在
                                                                                                if (netRuleBox.e().a(NetRule_.rule, rule.getRule()).a().b() <= 0) {
                                                                                                    netRuleArrayList.add(new NetRule(rule));
                                                                                                }
                                                                                            }
                                                                                            // Only the rules that passed the check go in, in one
                                                                                            // call per page, with at most 100 rows.
                                                                                            netRuleBox.a(netRuleArrayList);

                                                                                            SharedPreferences.Editor editor = sp.edit();
                                                                                            // Element 0 is the newest row of the page under
                                                                                            // "-updatedAt". The timestamp only moves forward as
                                                                                            // pages complete, and not once a page has failed.
                                                                                            long lastupdate = Long.parseLong(ruleModels.get(0).getLastupdate());
                                                                                            if (!pageFailed && lastupdate > sp.getLong("lastdownnetrules", 0)) {
                                                                                                editor.putLong("lastdownnetrules", lastupdate);
                                                                                                editor.apply();
                                                                                            }
                                                                                            // Both counters are changed only inside this
                                                                                            // per-page Runnable, and they feed the progress
                                                                                            // output below.
                                                                                            pagesLoaded++;
                                                                                            rowsLoaded += netRuleArrayList.size();
                                                                                            f.a("第%s页,插入数据%s ,加载完成%s ,%s", skip/100,netRuleArrayList.size(), rowsLoaded, ruleModels.get(0).getLastupdate());
                                                                                            // The page at skip 0 ends the job. Since the pages
                                                                                            // are answered asynchronously, others may still
                                                                                            // complete after it and keep writing to the store.
                                                                                            if(skip / 100 == 0)
                                                                                                jobFinished(jobParameters, false);
                                                                                        }
                                                                                    });
                                                                                }
                                                                            });
                                                                        } else {
                                                                            f.a("没有数据了");
                                                                            jobFinished(jobParameters, false);
                                                                        }
                                                                    } else {
                                                                        f.a("查询失败:%s,%s", e.getMessage(), e.getErrorCode());
                                                                        // Back to this run's start, so the next run fetches the
                                                                        // rows of the failed page again.
                                                                        pageFailed = true;
                                                                        // lastDownNetRule is the value read when this run
                                                                        // started. Once pageFailed is set, later successful
                                                                        // pages in the same run no longer move the stored
                                                                        // time forward.
                                                                        sp.edit().putLong("lastdownnetrules", lastDownNetRule).apply();
                                                                        PhoneNumberFormatter.showMessage(getApplicationContext(), "查询失败:" + e.getMessage() + "," + e.getErrorCode());
                                                                        // Any failed page ends the job, even while other
                                                                        // pages are still posted or in flight.
                                                                        jobFinished(jobParameters, false);
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    },600 * i);
                                                }
                                               // This runs right after the pages are posted and
                                               // before any delayed query has started, so the
                                               // counter is zero when the first page completes.
                                               pagesLoaded = 0;
                                            } else {
                                                // The count query failed; the error is shown and the
                                                // job ends.
                                                PhoneNumberFormatter.showMessage(getApplicationContext(), "升级失败：" + e.getMessage() + "," + e.getErrorCode());
                                                jobFinished(jobParameters, false);
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            // The first DbFile query failed, so no download path is chosen and the
                            // job ends.
                            PhoneNumberFormatter.showMessage(getApplicationContext(), "查询失败：" + e.getMessage() + "," + e.getErrorCode());
                            jobFinished(jobParameters, false);
                        }
                    }
                });
            }
        });

        // true tells JobScheduler that work goes on in the background after onStartJob returns;
        // the jobFinished calls in the callbacks mark its end.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // false means a job stopped by the system is not rescheduled; the executor tasks and Bmob
        // callbacks already started are not cancelled here.
        return false;
    }
}
