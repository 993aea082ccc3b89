/*
 * Closes the rule edit screen when the cancel view is clicked; no result is set, so a caller
 * waiting for one gets the default RESULT_CANCELED.
 */
package ui.phone.listeners;

import android.view.View;

import zhs.betale.ccCallBlockerN.ui.phone.PhoneEditRules;

public class PhoneEditCancelListener implements View.OnClickListener {
    public final PhoneEditRules activity;

    public PhoneEditCancelListener(PhoneEditRules phoneEditRules) {
        activity = phoneEditRules;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
