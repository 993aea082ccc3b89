/*
 * Handles the item picked in the add-rule sheet of the blocked-phone list. The inbox item opens
 * AddressFormInbox, and the manual item opens PhoneEditRules with an empty form. Any other id
 * falls through the switch and does nothing.
 */
package ui.phone.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import zhs.betale.ccCallBlockerN.R;
import zhs.betale.ccCallBlockerN.ui.AddressFormInbox;
import zhs.betale.ccCallBlockerN.ui.phone.BlockedPhoneListView;
import zhs.betale.ccCallBlockerN.ui.phone.PhoneEditRules;

public class BlockedPhoneAddRuleListener implements DialogInterface.OnClickListener {
    public final BlockedPhoneListView listView;

    public BlockedPhoneAddRuleListener(BlockedPhoneListView blockedPhoneListView) {
        listView = blockedPhoneListView;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            case R.id.bplv_item_addforminbox:
                listView.startActivity(new Intent(listView.getApplicationContext(), AddressFormInbox.class));
                break;
            case R.id.bplv_item_manually:
                Intent intent = new Intent(listView.getApplicationContext(), PhoneEditRules.class);
                Bundle b = new Bundle();
                // Mode 0 is also what PhoneRulesMenuListener sends for a new rule;
                // PhoneRulesEditListener sends 1 together with the rule's text, type and id.
                b.putInt("Mode", 0);
                intent.putExtras(b);
                listView.startActivity(intent);
                break;
        }
    }
}
