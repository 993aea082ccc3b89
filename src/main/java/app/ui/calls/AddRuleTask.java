/*
 * Adds a type-10 rule for the given text unless one already exists, then reports back on the main
 * thread. The rule text is matched case-insensitively together with type 10, a new RuleModel is
 * inserted only when the count is zero, and the finally block posts an AddRuleResultTask so the
 * callback runs even if the database work threw.
 */
package app.ui.calls;

import android.os.Handler;
import android.os.Looper;

import io.objectbox.query.QueryBuilder;

import blocklist.callback.BlockListCallback;
import io.objectbox.Box;
import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel;
import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel_;
import zhs.betale.ccCallBlockerN.ui.AddressFormInbox;

public class AddRuleTask implements Runnable {
    public final BlockListCallback callback;
    public final String rule;
    public final AddressFormInbox inbox;

    public AddRuleTask(AddressFormInbox activity, String rule, BlockListCallback callback) {
        this.inbox = activity;
        this.rule = rule;
        this.callback = callback;
    }

    @Override
    public void run() {

        // Stays false if the lookup or insert throws, so the callback then receives false.
        boolean exists = false;
        try {

            CCApp app = (CCApp) inbox.getApplication();
            Box<RuleModel> ruleDao = app.getBoxStore(inbox.getApplicationContext()).boxFor(RuleModel.class);

            QueryBuilder query = ruleDao.query();
            // For example, an existing type-10 rule "ABC" matches a new "abc", so no second copy
            // is stored.
            query.equal(RuleModel_.rule, this.rule, QueryBuilder.StringOrder.CASE_INSENSITIVE);
            query.and();
            query.equal(RuleModel_.type, 10L);


            if (query.build().count() > 0L) {

                exists = true;

            } else {

                RuleModel entity = new RuleModel(this.rule, 10);

                ruleDao.put(entity);
            }

            // Releases the box's per-thread resources held by this worker thread; this step is
            // skipped when an earlier step throws.
            ruleDao.closeThreadResources();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {


            // A Handler on the main looper moves the result to the UI thread, where the callback
            // may show a toast and finish the activity.
            new Handler(Looper.getMainLooper()).post(new AddRuleResultTask(this, exists));
        }
    }
}
