package app.cc.blocker.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Checks and requests the permission to draw over other apps, which the caller-info popup needs.
 */
public class OverlayHelper {
    public final Activity activity;

    public OverlayHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean canDrawOverlays() {
        return Settings.canDrawOverlays(activity);
    }

    public void requestPermission() {
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
    }
}
