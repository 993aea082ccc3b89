package ui.phone.listeners;

import android.view.View;

import zhs.betale.ccCallBlockerN.R;
import zhs.betale.ccCallBlockerN.ui.phone.PhoneRulesListView;

/**
 * Each click builds a new bottom sheet titled "add rule", using the bplv_addrule menu.
 */
public class PhoneRulesAddButtonListener implements View.OnClickListener {
    public final PhoneRulesListView listView;

    public PhoneRulesAddButtonListener(PhoneRulesListView phoneRulesListView) {
        listView = phoneRulesListView;
    }

    @Override
    public void onClick(View view) {
        c.c.a.j.a_2 bottomSheetDialog = new c.c.a.j.a_2(listView, R.style.BottomSheet_StyleDialog);
        bottomSheetDialog.d = "添加规则";
        bottomSheetDialog.a(R.menu.bplv_addrule);
        // The menu listener is set before the final call, so selections reach
        // PhoneRulesMenuListener.
        bottomSheetDialog.f = new PhoneRulesMenuListener(PhoneRulesAddButtonListener.this);
        bottomSheetDialog.a();
    }

}
