package common.exec.pool;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's background executor: every instance hands its tasks to one shared pool of threads.
 */
public class TaskExecutor implements Executor {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    @Override
    public void execute(Runnable task) {
        POOL.execute(task);
    }
}
