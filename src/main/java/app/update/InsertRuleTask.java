/*
 * run() builds a case-insensitive query on rule text plus type 12 against the app's BoxStore,
 * inserts only when the count is zero, then frees the box's per-thread resources. Its finally
 * block posts a ResultPostRunnable to the main looper whatever happens, so the callback fires once
 * per run, on the main thread, with the exists flag.
 */
package app.update;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import blocklist.callback.BlockListCallback;

import cn.bmob.v3.Bmob;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel;
import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel_;

/**
 * Stores the number as a type 12 rule unless such a rule already exists,
 * then reports on the main thread whether it already existed.
 */
public class InsertRuleTask implements Runnable {
    public final Application application;
    public final String number;
    public final BlockListCallback callback;

    public InsertRuleTask(RuleDeleteHelper helper, Application application, String currentNumber, BlockListCallback callBack) {
        this.application = application;
        this.number = currentNumber;
        this.callback = callBack;
    }

    @Override
    public void run() {
        boolean exists = false;
        try {
            Box<RuleModel> ruleBox;
            CCApp app = (CCApp) application;
            BoxStore store = app.getBoxStore(Bmob.getApplicationContext());

            ruleBox = store.boxFor(RuleModel.class);

            QueryBuilder<RuleModel> builder = ruleBox.query();
            builder.equal(RuleModel_.rule, number, QueryBuilder.StringOrder.CASE_INSENSITIVE);
            builder.and();
            // Requiring type 12 means the same text stored under another rule type does not count
            // as existing and a type 12 copy is added.
            builder.equal(RuleModel_.type, 12L);
            Query<RuleModel> query = builder.build();
            long existingCount = query.count();
            if (existingCount > 0) {
                exists = true;
            } else {
                ruleBox.put(new RuleModel(number, 12));
            }
            ruleBox.closeThreadResources();
        } catch (Exception e) {
            // Failures are printed and swallowed; exists keeps its value, so a failure before the
            // count is reported as not existing.
            e.printStackTrace();
        } finally {
            // Placed in finally so that even a failed lookup or insert still produces exactly one
            // callback.
            new Handler(Looper.getMainLooper()).post(new ResultPostRunnable(this, exists));
        }
    }
}
