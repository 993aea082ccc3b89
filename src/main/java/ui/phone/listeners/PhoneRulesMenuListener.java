/*
 * Handles the item picked in the rules list's add sheet, reaching the activity through
 * owner.listView. The inbox item opens AddressFormInbox, and the manual item opens PhoneEditRules
 * with Mode 0 and no rule fields. Both are started without waiting for a result.
 */
package ui.phone.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import zhs.betale.ccCallBlockerN.R;
import zhs.betale.ccCallBlockerN.ui.AddressFormInbox;
import zhs.betale.ccCallBlockerN.ui.phone.PhoneEditRules;

public class PhoneRulesMenuListener implements DialogInterface.OnClickListener {
    public final PhoneRulesAddButtonListener owner;

    public PhoneRulesMenuListener(PhoneRulesAddButtonListener addButtonListener) {
        owner = addButtonListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            case R.id.bplv_item_addforminbox:
                owner.listView.startActivity(new Intent(owner.listView.getApplicationContext(), AddressFormInbox.class));
                break;
            case R.id.bplv_item_manually:
                Intent intent = new Intent(owner.listView.getApplicationContext(), PhoneEditRules.class);
                Bundle b = new Bundle();
                // No rowId is passed, unlike the edit path, so the new screen is not tied to a
                // stored row.
                b.putInt("Mode", 0);
                intent.putExtras(b);
                owner.listView.startActivity(intent);
                break;
        }
    }
}
