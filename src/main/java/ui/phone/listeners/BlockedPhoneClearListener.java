/*
 * Removes every BlockedPhoneModel from the ObjectBox store when the clear item is chosen, then
 * redraws the list; any other item id is ignored.
 */
package ui.phone.listeners;

import android.content.DialogInterface;

import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.R;
import zhs.betale.ccCallBlockerN.liteorm.model.BlockedPhoneModel;
import zhs.betale.ccCallBlockerN.ui.phone.BlockedPhoneListView;

public class BlockedPhoneClearListener implements DialogInterface.OnClickListener {
    public final BlockedPhoneListView listView;

    public BlockedPhoneClearListener(BlockedPhoneListView blockedPhoneListView) {
        listView = blockedPhoneListView;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == R.id.bplv_item_clear) {
            ((CCApp) listView.getApplication()).getBoxStore(listView.getApplicationContext()).boxFor(BlockedPhoneModel.class).removeAll();
            // The refresh must follow removeAll, or the list would still hold the rows it loaded
            // before the wipe.
            BlockedPhoneListView.refreshList(listView);
        }
    }
}
