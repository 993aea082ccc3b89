package zhs.betale.ccCallBlockerN;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

/**
 * WorkManager's start-up provider does not run under Robolectric: a test starts it as the provider
 * would, on a fresh in-memory database, with work run on the calling thread.
 */
public final class WorkManagerForTests {

    public static void start(Context context) {
        Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
    }
}
