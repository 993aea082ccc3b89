/*
 * Wraps one intent for a settings page opened from a dialog. getAppLabel caches the app's label
 * once the blocker service runs. launch swallows start failures, and isResolvable reports whether
 * any activity can handle the intent.
 */
package app.blocker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Holds an intent and its kind. launch() starts the intent as stored and does not read kind.
 */
public class IntentLauncher {
    public int kind;
    public Intent intent;

    public static List<IntentLauncher> entries;

    // 延迟初始化，缓存结果字符串
    public static String cachedAppLabel;

    public IntentLauncher(Intent intent, int kind) {
        this.intent = intent;
        this.kind = kind;
    }

    public static String getAppLabel(Context context) {
        // While the service is not running it returns empty and caches nothing, so a later call
        // can still fill the cache.
        if (cachedAppLabel == null) {
            if (BlockerService.isRunning()) {
                try {
                    final PackageManager pm = context.getPackageManager();
                    ApplicationInfo ai;
                    ai = pm.getApplicationInfo(context.getPackageName(), 0);
                    cachedAppLabel = pm.getApplicationLabel(ai).toString();
                } catch (final PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // Falls back to the package name when the lookup fails, and that value is
                    // cached as well.
                    cachedAppLabel = context.getPackageName();
                }
            } else {
                return "";
            }
        }
        return cachedAppLabel;
    }

    public void launch(Activity activity) {
        try {
            // Any failure to start, such as a missing activity, is printed and dropped, so the
            // click does nothing.
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isResolvable(Context context) {
        // Reports false whenever the service is not running, whatever the intent.
        if (!BlockerService.isRunning()) return false;
        // MATCH_DEFAULT_ONLY keeps only activities that accept the DEFAULT category, the ones
        // startActivity can open for this intent.
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return (apps != null && apps.size() > 0);
    }
}
