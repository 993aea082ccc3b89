/*
 * Opens a dialog to search the phone rules. Each click builds a new EditText, keeps it in input,
 * and sets a PhoneRulesEditListener as the OK handler, which reads the typed text through
 * getInput.
 */
package ui.phone.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import zhs.betale.ccCallBlockerN.R;
import zhs.betale.ccCallBlockerN.ui.phone.PhoneRulesListView;

public class PhoneRulesSearchButtonListener implements View.OnClickListener {
    public final PhoneRulesListView listView;
    /**
     * Null until the first onClick, and replaced on each click, so getInput returns the field of
     * the latest dialog.
     */
    public EditText input;

    public PhoneRulesSearchButtonListener(PhoneRulesListView phoneRulesListView) {
        listView = phoneRulesListView;
    }

    @Override
    public void onClick(View view) {
        new AlertDialog.Builder(view.getContext())
                .setTitle("搜索规则")
                .setView(input = new EditText(view.getContext()))
                .setPositiveButton(R.string.btn_ok, new PhoneRulesEditListener(PhoneRulesSearchButtonListener.this))
                .setNegativeButton(R.string.btn_cancle, null)
                .show();
    }

    /**
     * Static accessor that PhoneRulesEditListener uses to read the search text when OK is pressed.
     */
    public static EditText getInput(PhoneRulesSearchButtonListener phoneRulesSearchButtonListener) {
        return phoneRulesSearchButtonListener.input;
    }
}
