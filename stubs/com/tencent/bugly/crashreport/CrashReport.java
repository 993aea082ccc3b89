package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Stand-in for the Bugly crash-report SDK (not served; the real one calls its server at start):
 * the two calls the app makes, doing nothing.
 */
public class CrashReport {

    public static void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice) {
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
