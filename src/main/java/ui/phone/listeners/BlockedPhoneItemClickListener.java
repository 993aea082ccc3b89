/*
 * Acts on one number picked from the blocked-phone list. The callback item dials the number
 * directly. The delete item hands the number to an InsertRuleTask built with a RuleDeleteHelper.
 * The owner ItemClickListener supplies the activity through its listView field.
 */
package ui.phone.listeners;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import app.update.InsertRuleTask;
import app.update.RuleDeleteHelper;
import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.R;
import zhs.betale.ccCallBlockerN.ui.phone.BlockedPhoneListView;

public class BlockedPhoneItemClickListener implements DialogInterface.OnClickListener {
    public final BlockedPhoneListView.ItemClickListener owner;
    public final String number;

    public BlockedPhoneItemClickListener(BlockedPhoneListView.ItemClickListener itemClickListener, String phoneNumber) {
        owner = itemClickListener;
        number = phoneNumber;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            case R.id.bplv_item_callback:
                Intent call = new Intent(Intent.ACTION_CALL)
                        .setData(Uri.parse("tel:" + number));
                // ACTION_CALL needs CALL_PHONE; without the grant the method returns quietly, so
                // no call starts and no prompt is shown.
                if (PackageManager.PERMISSION_GRANTED != owner.listView.getApplicationContext()
                        .checkSelfPermission(Manifest.permission.CALL_PHONE)) {
                    return;
                }
                owner.listView.startActivity(call);
                break;
            case R.id.bplv_item_del:
                // The task runs through CCApp.getAppHelper().execute, and the callback gets this
                // listener so it can reach the activity for its toast.
                CCApp.getAppHelper().execute(new InsertRuleTask(new RuleDeleteHelper(), owner.listView.getApplication(), number,
                        new BlockedPhoneRuleAddCallback(BlockedPhoneItemClickListener.this)));
                break;
        }
    }
}
