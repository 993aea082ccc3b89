package common.outline.shared.helper;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.blocker.IntentLauncher;

import java.util.List;

/**
 * Small helpers the settings screen uses to build the vendor keep-alive entries and their dialogs.
 */
public class AppHelper {

    /**
     * Registers the intent with its kind and hands back a fresh intent for the next entry.
     */
    public static Intent addEntry(Intent intent, int kind, List<IntentLauncher> entries) {
        entries.add(new IntentLauncher(intent, kind));
        return new Intent();
    }

    public static void setComponent(String pkg, String cls, Intent intent) {
        intent.setComponent(new ComponentName(pkg, cls));
    }

    public static AlertDialog.Builder newDialogBuilder(Context context, boolean cancelable) {
        return new AlertDialog.Builder(context).setCancelable(cancelable);
    }

    public static AlertDialog.Builder setTitle(String start, String label, String end, AlertDialog.Builder builder) {
        return builder.setTitle(start + label + end);
    }

    public static StringBuilder concat(String a, String b, String c, String d, String e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }

    public static AlertDialog.Builder setMessage(StringBuilder message, String end, AlertDialog.Builder builder) {
        return builder.setMessage(message.append(end).toString());
    }
}
