/*
 * Receives the result of an update check and posts a notification, whose text ends with
 * versionName, only when newVersion is true; url is not used here.
 */
package ui.phone.listeners;

import app.update.NotificationHelper;
import app.update.RuleManager.RulesCallback;
import zhs.betale.ccCallBlockerN.ui.phone.BlockedPhoneListView;

public class BlockedPhoneUpdateListener implements RulesCallback {
    public final BlockedPhoneListView listView;

    public BlockedPhoneUpdateListener(BlockedPhoneListView blockedPhoneListView) {
        listView = blockedPhoneListView;
    }

    @Override
    public void onRules(boolean newVersion, String url, String versionName) {
        if (newVersion) {
            NotificationHelper.showUpdateNotification(listView.getApplicationContext(), "发现新版本:" + versionName);
        }
    }
}
