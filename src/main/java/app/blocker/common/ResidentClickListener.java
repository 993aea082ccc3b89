/*
 * Dialog button listener that opens the held IntentLauncher in the held activity. The dialog and
 * the button index are ignored, and launch swallows any start failure.
 */
package app.blocker.common;

import app.blocker.IntentLauncher;

import android.app.Activity;
import android.content.DialogInterface;

public final class ResidentClickListener implements DialogInterface.OnClickListener {
    public final IntentLauncher action;
    public final Activity activity;

    public ResidentClickListener(IntentLauncher action, Activity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int num) {
        action.launch(activity);
    }
}
