/*
 * Carries the exists flag from AddRuleTask back to that task's callback on the thread running it;
 * the item list passed is always null.
 */
package app.ui.calls;

public class AddRuleResultTask implements Runnable {
    public final boolean exists;
    public final AddRuleTask task;

    public AddRuleResultTask(AddRuleTask task, boolean result) {
        this.task = task;
        this.exists = result;
    }

    @Override
    public void run() {

        task.callback.onResult(exists, null);
    }
}
