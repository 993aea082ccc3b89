/*
 * Handles the server's count of rules changed since the last update and schedules paged downloads
 * of them. Large counts need Wi-Fi and are capped, and counts below 2 are ignored. The rest are
 * split into pages of at most 200, and after the worker's paging fields are reset, a
 * RulePageQueryTask for each page is posted 600 ms apart.
 */
package app.blocker.sync;

import android.content.SharedPreferences;
import android.os.Handler;

import app.update.NotificationHelper;
import com.orhanobut.logger.Logger;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CountListener;

import zhs.betale.ccCallBlockerN.liteorm.NetworkUtils;
import zhs.betale.ccCallBlockerN.scheduler.DownOfflineRulesJobWorker;

public class RuleCountCallback extends CountListener{
    public final RuleFindCallback rulefindCallback ;

    public RuleCountCallback(RuleFindCallback ruleFindCallback) {
        rulefindCallback = ruleFindCallback;
    }
    @Override
    public void done(Integer count, BmobException e) {
        if (e == null) {
            // Example: 60000 on Wi-Fi is capped to 50000, giving 251 pages of 200. A count of
            // 30000 skips the Wi-Fi check and gives 151 pages.
            if(count > 30000){
                if(!NetworkUtils.isWifiAvailable(this.rulefindCallback.worker.getApplicationContext())){
                    NotificationHelper.showDataUpdateNotification(this.rulefindCallback.worker.getApplicationContext(), "请连接WIFI再升级数据...");
                    return;
                }else {
                    if (count > 50000) count = 50000;
                }
            }else if(count < 2){
                // A count of 0 or 1 starts no download.
                return;
            }

            DownOfflineRulesJobWorker worker = this.rulefindCallback.worker;
            SharedPreferences preferences = this.rulefindCallback.preferences;
            // Example: count 450 gives pageN 3 and pageSize 200, so skips 400, 200, 0. Count 150
            // gives one page with limit 150 and skip 0.
            int pageN = count / 200 + 1;
            if (!NetworkUtils.isNetworkAvailable(worker.getApplicationContext())) {
                NotificationHelper.showDataUpdateNotification(worker.getApplicationContext(), "请连接网络再升级数据...");
                return;
            }
            if (count < 200) {
                worker.pageSize = count;
            } else {
                worker.pageSize = 200;
            }
            Logger.d("pageN:%s ,limit:%s ,count:%s", pageN, worker.pageSize, count);
            NotificationHelper.showDataUpdateNotification(worker.getApplicationContext(), "正在升级离线数据...请等待完成");
            worker.pageOffset = 0;
            worker.fetchedCount = 0;
            // schedule the pages from the last one to the first, 600 ms apart
            for (int i = 0; i < pageN; i++) {
                int skip = (pageN - i - 1) * worker.pageSize;
                // new Handler() binds to the calling thread's Looper, so the page tasks run on
                // that thread. Page i waits i*600 ms; for example, 3 pages start at 0, 600 and
                // 1200 ms.
                new Handler().postDelayed(new RulePageQueryTask(worker, skip, preferences), i * 600);
            }
            worker.pageOffset = 0;

        } else {
            // A query error only produces a notification with its message and error code; this
            // code retries nothing.
            NotificationHelper.showDataUpdateNotification(this.rulefindCallback.worker.getApplicationContext(),
                    "升级失败：" + e.getMessage() + "," + e.getErrorCode());
        }
    }

}
