/*
 * Opens a search dialog for network rules. Each click builds a new EditText, stores it in input,
 * and attaches a NetRuleSearchListener that reads it back through getInput when OK is pressed.
 */
package ui.phone.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import zhs.betale.ccCallBlockerN.R;
import zhs.betale.ccCallBlockerN.ui.phone.NetRulesListView;

public class NetRuleSearchButtonListener implements View.OnClickListener{
    public final NetRulesListView listView;
    /**
     * Null until the first onClick, then replaced on each click, so it holds the field of the
     * latest dialog.
     */
    public EditText input;

    public NetRuleSearchButtonListener(NetRulesListView netRulesListView) {
        listView = netRulesListView;
    }

    @Override
    public void onClick(View view) {
        new AlertDialog.Builder(view.getContext())
                .setTitle("搜索规则")
                .setView(input = new EditText(view.getContext()))
                .setPositiveButton(R.string.btn_ok, new NetRuleSearchListener(this))
                .setNegativeButton(R.string.btn_cancle, null)
                .show();
    }

    /**
     * Static accessor that NetRuleSearchListener uses to read the text typed into the dialog.
     */
    public static EditText getInput(NetRuleSearchButtonListener netRuleSearchButtonListener) {
        return netRuleSearchButtonListener.input;
    }
}
