/*
 * Delivers InsertRuleTask's exists flag, with null as second argument, to its callback;
 * InsertRuleTask posts it to the main looper.
 */
package app.update;

public class ResultPostRunnable implements Runnable {
    public final InsertRuleTask task;
    public final boolean exists;

    public ResultPostRunnable(InsertRuleTask task, boolean exists) {
        this.task = task;
        this.exists = exists;
    }

    @Override
    public void run() {
        task.callback.onResult(exists, null);
    }
}
