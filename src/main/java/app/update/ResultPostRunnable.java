package app.update;

public class ResultPostRunnable implements Runnable {
    public final InsertRuleTask task;
    public final boolean isInserted;

    public ResultPostRunnable(InsertRuleTask task, boolean isInserted) {
        this.task = task;
        this.isInserted = isInserted;
    }

    @Override
    public void run() {
        // Runs on the main looper; the second callback argument is always null here.
        task.callback.onResult(isInserted, null);
    }
}
