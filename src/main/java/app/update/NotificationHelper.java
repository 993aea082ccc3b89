/*
 * Normalises incoming numbers and shows the app's notifications. stripCountryCode trims a leading
 * '+' country code or a dialling prefix before numbers are compared. The show methods use
 * NotifyHelper builders on Android O and later and build Notification objects directly on older
 * releases, each posting under a fixed id so a new notification replaces the previous one of its
 * kind. The unread count kept in default preferences sets the badge number on the pre-O
 * notifications, and formatTime renders timestamps for display.
 */
package app.update;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.text.format.Time;

import zhs.betale.ccCallBlockerN.R;
import zhs.betale.ccCallBlockerN.ui.setting.Settings;

public class NotificationHelper {


    /**
     * Only '+86' is stripped in full; any other leading '+' loses just the plus sign, so other
     * country codes stay in the number.
     */
    public static final String[] prefixes = new String[]{"+86"};
    /**
     * Tried in array order and only at the start of the number; the first hit is removed once and
     * the rest are not checked.
     */
    public static final String[] ipDialPrefixes = new String[]{"17909", "17951", "17911", "17900", "12520", "10193", "12593", "125831", "125832", "125833"};

    /**
     * Returns null or empty input as is. '+86…' loses 3 chars and any other '+…' loses 1, e.g.
     * '+4412' becomes '4412'. Otherwise the first matching entry of ipDialPrefixes is removed once,
     * e.g. '1790912345' becomes '12345'.
     */
    public static String stripCountryCode(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.isEmpty()) return phoneNumber;
        // '+' alone becomes the empty string, and '+8' keeps '8' because it does not start with
        // '+86'.
        if (phoneNumber.charAt(0) == '+') {
            int stringLength = 1;

            for (String prefix : prefixes) {
                if (phoneNumber.startsWith(prefix)) {
                    stringLength = prefix.length();
                    break;
                }
            }

            phoneNumber = phoneNumber.substring(stringLength);
        } else if (phoneNumber.length() >= 3) {
            // Numbers shorter than 3 characters skip this loop; a number equal to a prefix, such
            // as '17909', becomes empty.
            for (String prefix : ipDialPrefixes) {
                int index = phoneNumber.indexOf(prefix);
                // indexOf searches the whole string but only a hit at index 0 counts, so '0179091'
                // is left unchanged.
                if (index == 0) {
                    phoneNumber = phoneNumber.substring(prefix.length());
                    break;
                }
            }
        }
        return phoneNumber;
    }

    public static void showUpdateNotification(Context context, String titles) {
        // Before O this falls back to showDataUpdateNotification, so update and data-update alerts
        // look the same there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotifyHelper notifyHelper = new NotifyHelper(context);
            Notification.Builder builder = notifyHelper.buildUpdateNotification(titles, "更新通知");
            // Posting under a fixed id replaces any earlier update notification rather than
            // stacking another.
            notifyHelper.getManager().notify(1200, builder.build());

        } else {
            showDataUpdateNotification(context, titles);
        }
    }

    public static void showDataUpdateNotification(Context context, String titles) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotifyHelper notifyHelper = new NotifyHelper(context);
            Notification.Builder builder = notifyHelper.buildDataNotification(titles, "数据更新通知");
            notifyHelper.getManager().notify(1300, builder.build());

        } else {
            // Before O, tapping opens a fixed web page through ACTION_VIEW; NEW_TASK lets that
            // start from a context that is not an activity.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.coolapk.com/apk/zhs.betale.ccCallBlockerN"));
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // The badge number is the stored unread count, which setUnreadNotifications writes.
            Notification notification = new Notification.Builder(context)
                    .setTicker(titles)
                    .setContentTitle(titles)
                    .setContentText(context.getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setContentIntent(pendingIntent)
                    .setNumber(getUnreadNotifications(context))
                    .setAutoCancel(true)
                    .getNotification();

            // Assigning defaults keeps lights only and drops sound and vibration defaults; the
            // flags then make the tap clear the notification and show the light.
            notification.defaults = Notification.DEFAULT_LIGHTS;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(120, notification);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void showBlockedNotification(Context context, String title, String message) {
        // Nothing is shown unless enablenotification is on; both branches prefix the title with a
        // fixed label and add a fixed trailer line to the message.
        if (Settings.getBooleanPreference(context, "enablenotification")) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotifyHelper notifyHelper = new NotifyHelper(context);
                Notification.Builder builder = notifyHelper.buildBlockedNotification("已拦截:" + title, message + " " + '\n' + "『支付宝领红包』");
                notifyHelper.getManager().notify(1100, builder.build());
            } else {
                NotificationHelper.showNotification(context, "已拦截:" + title, message + " " + '\n' + "『支付宝领红包』");
            }
        }
    }

    public static String formatTime(Context context, long timeMillis, boolean showDate) {

        int flags;
        Time mCallTime = new Time();
        mCallTime.set(timeMillis);

        Time t = new Time();
        t.setToNow();
        // Flags follow distance from now: a different year shows the date with year, another day
        // this year shows the date, and today shows only the time.
        if (mCallTime.year != t.year) {
            flags = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_NO_MIDNIGHT | DateUtils.FORMAT_NO_NOON | DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;

        } else if (mCallTime.yearDay != t.yearDay) {
            flags = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_NO_MIDNIGHT | DateUtils.FORMAT_NO_NOON | DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_SHOW_DATE;

        } else {
            flags = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_NO_MIDNIGHT | DateUtils.FORMAT_NO_NOON | DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_SHOW_TIME;
        }
        // showDate adds date and time to whichever set was picked, e.g. a call earlier today then
        // shows both instead of the time alone.
        if (showDate) {
            flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
        }
        return DateUtils.formatDateTime(context, timeMillis, flags);

    }

    public static void cancelAllNotifications(Context context) {
        try {
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Any failure here is printed and ignored, so callers never see an exception.
            notificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setUnreadNotifications(Context context, int count) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("UnreadNotifi", count);
        editor.apply();
    }

    public static int getUnreadNotifications(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 until setUnreadNotifications has stored a count.
        return sp.getInt("UnreadNotifi", 0);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void showNotification(Context context, String title, String message) {
        // With notifyled on, LED light defaults and the show-lights flag are added; otherwise the
        // builder's defaults stay as they are.
        final boolean customLight = Settings.getBooleanPreference(context, "notifyled");
        Notification notification;

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The target activity is resolved by action string, and FLAG_UPDATE_CURRENT lets repeated
        // calls reuse the one PendingIntent for request code 0.
        final Intent intent = new Intent("zhs.betale.ccCallBlockerN.ui.phone.BlockedPhoneListView");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        final PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notification = new Notification.Builder(context)
                .setTicker(message)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentIntent(pendingIntent)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setNumber(getUnreadNotifications(context))
                .setAutoCancel(true)
                .build();
        if (customLight) {
            notification.defaults = Notification.DEFAULT_LIGHTS;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The app_name resource id serves as the notification id, so each new blocked-call
        // notification replaces the previous one.
        notificationManager.notify(R.string.app_name, notification);
    }
}
