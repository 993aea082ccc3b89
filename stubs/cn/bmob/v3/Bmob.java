package cn.bmob.v3;

import android.content.Context;

/**
 * Stand-in for the Bmob SDK (not served): initialization only keeps the application context and
 * the application id (never shown); the rows live in {@link LocalStore}.
 */
public class Bmob {
    static volatile Context context;
    static volatile String applicationId;

    public static void initialize(BmobConfig config) {
        context = config.context.getApplicationContext();
        applicationId = config.applicationId;
    }

    public static Context getApplicationContext() {
        return context;
    }
}
