/*
 * Decides which Android runtime permissions the call blocker needs and checks them.
 * checkPermissions tests the set from getRequiredPermissions; when any permission is missing, it
 * shows a notification and turns off the "enablephoneblocker" preference. The four arrays differ
 * only in WRITE_EXTERNAL_STORAGE and ANSWER_PHONE_CALLS, and the extended sets are picked on
 * Android O and later. It also asks the system to make this app the default dialer and reports
 * whether it is.
 */
package app.blocker.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telecom.TelecomManager;

import app.update.NotificationHelper;
import pub.devrel.easypermissions.EasyPermissions;

public class PermissionUtils {

    public static final String[] BASIC_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG,
    };

    public static final String[] EXTENDED_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.ANSWER_PHONE_CALLS,
    };

    public static final String[] LEGACY_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG,
    };

    public static final String[] LEGACY_EXTENDED_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.ANSWER_PHONE_CALLS,
    };

    /** Check permissions and show notification if denied; disables blocker if false. */
    public static boolean checkPermissions(Context context) {
        // Checks the LEGACY sets, so WRITE_EXTERNAL_STORAGE is not required here even though
        // BASIC_PERMISSIONS and EXTENDED_PERMISSIONS list it.
        boolean hasPerms = EasyPermissions.hasPermissions(context, getRequiredPermissions());
        if (!hasPerms) {
            NotificationHelper.showNotification(context, "CC来电拦截", "请赋予应用权限");
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            SharedPreferences.Editor editor = defaultSharedPreferences.edit();
            editor.putBoolean("enablephoneblocker", false);
            // apply() writes asynchronously, so the method can return false before the change
            // reaches disk.
            editor.apply();
        }
        return hasPerms;
    }

    @SuppressWarnings("deprecation")
    public static String[] getRequiredPermissions() {
        // ANSWER_PHONE_CALLS exists only from Android O (API 26), so older devices get the
        // five-entry list.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? LEGACY_EXTENDED_PERMISSIONS
                : LEGACY_PERMISSIONS;
    }

    /** Request to become the default dialer via system intent. */
    public static void requestDefaultDialer(Context context) {
        Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
        intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, context.getPackageName());
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity, such as a
        // service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @SuppressWarnings("deprecation")
    public static String[] getExtendedPermissions() {
        // Uses the same Android O split as getRequiredPermissions, but these lists also include
        // WRITE_EXTERNAL_STORAGE.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? EXTENDED_PERMISSIONS
                : BASIC_PERMISSIONS;
    }

    public static boolean isDefaultDialer(Context context) {
        String dialerPackage = context.getSystemService(TelecomManager.class).getDefaultDialerPackage();
        // A null package, when no default dialer is set, yields false.
        return dialerPackage != null && dialerPackage.equals(context.getPackageName());
    }
}
