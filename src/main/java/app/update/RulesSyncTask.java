/*
 * Fetches one fixed UrlVerModel object through Bmob and passes it to VersionListener, together
 * with the ver prefs, editor, context and callback held here; the listener reads them through its
 * owner field.
 */
package app.update;

import android.content.Context;
import android.content.SharedPreferences;

import cn.bmob.v3.BmobQuery;

import zhs.betale.ccCallBlockerN.database.bmobmodel.UrlVerModel;

public class RulesSyncTask implements Runnable {
    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;

    public final Context context;
    public final RuleManager.RulesCallback callback;

    public RulesSyncTask(RuleManager owner, SharedPreferences prefs, SharedPreferences.Editor editor, Context context, RuleManager.RulesCallback callback) {
        this.prefs = prefs;
        this.editor = editor;

        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Bmob must already be initialized, which RuleManager does before it executes this task.
        new BmobQuery<UrlVerModel>(null).getObject("uwvc111M", new VersionListener(this));
    }
}
