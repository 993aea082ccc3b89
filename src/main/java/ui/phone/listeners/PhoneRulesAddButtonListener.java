/*
 * Shows a bottom sheet for adding a rule, built from the bplv_addrule menu. The tapped item goes
 * to a PhoneRulesMenuListener that holds this listener as its owner.
 */
package ui.phone.listeners;

import android.view.View;

import com.cocosw.bottomsheet.BottomSheet;

import zhs.betale.ccCallBlockerN.R;
import zhs.betale.ccCallBlockerN.ui.phone.PhoneRulesListView;

public class PhoneRulesAddButtonListener implements View.OnClickListener {
    public final PhoneRulesListView listView;

    public PhoneRulesAddButtonListener(PhoneRulesListView phoneRulesListView) {
        listView = phoneRulesListView;
    }

    @Override
    public void onClick(View view) {
        // The activity is the context here because a dialog needs an activity window, not the
        // application context.
        BottomSheet.Builder bottomSheetDialog = new BottomSheet.Builder(listView, R.style.BottomSheet_StyleDialog);
        bottomSheetDialog.title("添加规则");
        bottomSheetDialog.sheet(R.menu.bplv_addrule);
        bottomSheetDialog.listener(new PhoneRulesMenuListener(PhoneRulesAddButtonListener.this));
        bottomSheetDialog.show();
    }

}
