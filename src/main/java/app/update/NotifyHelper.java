/*
 * Registers three notification channels when constructed and builds notifications for them: one
 * for blocked calls that opens a blocked-number screen, one for app updates that opens a web page,
 * and one for data updates with no tap action. Each builder is returned unposted, so the caller
 * sets any extra fields and posts it through getManager().
 */
package app.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import zhs.betale.ccCallBlockerN.R;

public class NotifyHelper extends ContextWrapper {
    public NotificationManager manager;
    /**
     * Channel ids; each build method must use the id of a channel created in the constructor, or
     * the notification is not shown on Android 8 and later.
     */
    public static final String id1 = "default";
    public static final String id2 = "second";
    public static final String id3 = "third";
    private final String name1 = "拦截通知";
    private final String name2 = "更新通知",
            name3 = "数据更新通知";

    /**
     * Channels are created on every construction; re-creating an existing id keeps the importance
     * set when it was first created, so changing an importance here does not affect devices where
     * the channel already exists.
     */
    public NotifyHelper(Context base) {
        super(base);

        NotificationChannel channel1 = new NotificationChannel(id1, name1, NotificationManager.IMPORTANCE_DEFAULT);
        channel1.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getManager().createNotificationChannel(channel1);

        NotificationChannel channel2 = new NotificationChannel(id2, name2, NotificationManager.IMPORTANCE_HIGH);
        channel2.setLightColor(Color.BLUE);
        channel2.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getManager().createNotificationChannel(channel2);

        NotificationChannel channel3 = new NotificationChannel(id3, name3, NotificationManager.IMPORTANCE_LOW);
        channel3.setLightColor(Color.YELLOW);
        channel3.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getManager().createNotificationChannel(channel3);
    }

    public final NotificationManager getManager() {
        // Cached after the first lookup; the constructor calls this three times, and the first
        // call fills it.
        if (manager == null) {
            manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        return manager;
    }

    public Notification.Builder buildBlockedNotification(String title, String content){
        Intent intent = new Intent("zhs.betale.ccCallBlockerN.ui.phone.BlockedPhoneListView");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 is shared with the update notification, but the two intents differ in
        // action and data, so each gets its own PendingIntent; FLAG_UPDATE_CURRENT reuses it for
        // repeated blocked notifications.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        return new Notification.Builder(getApplicationContext(), id1)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentIntent(pendingIntent)
                .setColor(0xe0e74c3c)
                .setAutoCancel(true);
    }

    public Notification.Builder buildUpdateNotification(String title, String msg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.coolapk.com/apk/zhs.betale.ccCallBlockerN"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        return new Notification.Builder(getApplicationContext(), id2)
                .setContentTitle(title)
                .setContentText(msg)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentIntent(pendingIntent)
                .setColor(0xe0e74c3c)
                .setAutoCancel(true);
    }

    /**
     * No content intent is set, so tapping this notification launches nothing.
     */
    public Notification.Builder buildDataNotification(String title, String msg) {
        return new Notification.Builder(getApplicationContext(), id3)
                .setContentTitle(title)
                .setContentText(msg)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setColor(0xe0e74c3c)
                .setAutoCancel(true);
    }
}
