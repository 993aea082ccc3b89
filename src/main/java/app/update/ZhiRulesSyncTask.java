/*
 * Fetches a second fixed UrlVerModel object through Bmob and hands the ver prefs and editor to
 * ZhiVersionListener, which stores the zhi_ settings; nothing is reported back.
 */
package app.update;

import android.content.SharedPreferences;

import cn.bmob.v3.BmobQuery;

import zhs.betale.ccCallBlockerN.database.bmobmodel.UrlVerModel;

public class ZhiRulesSyncTask implements Runnable {
    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;

    public ZhiRulesSyncTask(RuleManager owner, SharedPreferences prefs, SharedPreferences.Editor editor) {
        this.prefs = prefs;
        this.editor = editor;
    }

    @Override
    public void run() {
        new BmobQuery<UrlVerModel>(null).getObject("8BwY1116", new ZhiVersionListener(this));
    }
}
