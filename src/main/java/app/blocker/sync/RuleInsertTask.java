/*
 * Stores one fetched page of remote rules locally. It works out the page index from the query's
 * skip and page size. RuleMergeTask picks, inside a read transaction, the rules not yet stored,
 * and they are put into the NetRule box. The task then advances the saved "lastdownnetrules"
 * timestamp and the worker's page counters.
 */
package app.blocker.sync;

import android.content.SharedPreferences;

import org.greenrobot.eventbus.EventBus;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.ArrayList;
import java.util.List;

import app.blocker.legacy.stub.OfflineImportFinished;
import com.orhanobut.logger.Logger;
import app.update.NotificationHelper;

import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.database.bmobmodel.NetRuleModel;
import zhs.betale.ccCallBlockerN.liteorm.model.NetRule;

public class RuleInsertTask implements Runnable {
    public final List rules;
    public final RulePageListener source;

    @Override
    public void run() {
        // Example: skip 200 with pageSize 100 gives page 2; page 0 holds the newest rows because
        // RulePageQueryTask sorts by descending updatedAt.
        int index = source.task.skip / source.task.worker.pageSize;
        BoxStore store = ((CCApp) source.task.worker.getApplicationContext()).getBoxStore(source.task.worker.getApplicationContext());
        Box ruleBox = store.boxFor(NetRule.class);
        // The duplicate check runs inside a read transaction, and the put on the next line happens
        // after it, outside that transaction.
        ArrayList callResult = (ArrayList) store.callInReadTx(new RuleMergeTask(this, store));
        ruleBox.put(callResult);
        // Releases the ObjectBox resources this executor thread holds after its reads and writes.
        store.closeThreadResources();
        List<NetRuleModel> list = rules;
        long local = source.task.preferences.getLong("lastdownnetrules", 0);
        // Needs a non-empty page, which RulePageListener guarantees by scheduling this task only
        // when a page has rows; the first row's lastupdate must be a decimal long string.
        long remote = Long.parseLong((list.get(0)).getLastupdate());
        // The stored timestamp only moves forward, so a page handled later with older rows cannot
        // lower it, and not at all once a page has failed.
        if (local < remote && !source.task.worker.pageFailed) {
            SharedPreferences.Editor edit = source.task.preferences.edit();
            edit.putLong("lastdownnetrules", Long.parseLong(list.get(0).getLastupdate()));
            edit.apply();
        }
        source.task.worker.pageOffset++;
        // Adds only the rules actually inserted, not the page size, because rules already stored
        // were filtered out.
        source.task.worker.fetchedCount = source.task.worker.fetchedCount + callResult.size();
        Logger.d("第%s页,插入数据%s ,加载完成%s ,%s", index, callResult.size(), source.task.worker.fetchedCount, list.get(0).getLastupdate());
        // 第一页处理完时发送导入完成事件并清除通知
        if (index == 0) {
            EventBus.getDefault().post(new OfflineImportFinished());
            NotificationHelper.cancelAllNotifications(source.task.worker.getApplicationContext());
        }
    }

    public RuleInsertTask(RulePageListener source, List list) {
        this.source = source;
        this.rules = list;
    }
}
