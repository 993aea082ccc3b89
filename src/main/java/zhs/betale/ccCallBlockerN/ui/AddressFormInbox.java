/*
 * Turns a tapped call-log row into a blocking rule. The number in cursor column 1 has its country
 * code stripped and is cut down to digits, ? and *. An AddRuleTask then runs on the app executor.
 */
package zhs.betale.ccCallBlockerN.ui;

import android.view.View;
import android.widget.ListView;

import app.ui.calls.AddRuleCallback;
import app.ui.calls.AddRuleTask;
import app.ui.calls.CallLogActivity;
import app.update.NotificationHelper;

import zhs.betale.ccCallBlockerN.CCApp;

public class AddressFormInbox extends CallLogActivity {

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        cursor.moveToPosition(position);

        String number = NotificationHelper.stripCountryCode(cursor.getString(1));
        // Every character other than a digit, ? or * is removed, so "138-0000 1111" becomes
        // "13800001111".
        number = number.replaceAll("[^\\d?*]", "");

        AddRuleCallback callback = new AddRuleCallback(this);

        CCApp.getExecutor().execute(new AddRuleTask(this, number,callback));

    }


}
