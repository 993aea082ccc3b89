/*
 * Handles the list's menu sheet. The clear item asks, through PermissionUtils, for the app to
 * become the default dialer, and the exit item closes the list activity.
 */
package ui.phone.listeners;

import android.content.DialogInterface;

import app.blocker.permission.PermissionUtils;
import zhs.betale.ccCallBlockerN.R;
import zhs.betale.ccCallBlockerN.ui.phone.BlockedPhoneListView;

public class BlockedPhoneMenuListener implements DialogInterface.OnClickListener {
    public final BlockedPhoneListView listView;

    public BlockedPhoneMenuListener(BlockedPhoneListView blockedPhoneListView) {
        listView = blockedPhoneListView;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            case R.id.bplv_item_clear:
                PermissionUtils.requestDefaultDialer(listView.getApplicationContext());
                break;
            case R.id.bplv_item_exit:
                // finish() ends only this activity; ids other than the two cases do nothing.
                listView.finish();
                break;
        }
    }
}
