/*
 * Handles the Bmob reply for RulesSyncTask. It stores newer lookup settings in the ver prefs and
 * compares the server's four-part app version with the installed one. The result goes to the
 * owner's callback as shouldUpdate, with the decoded version name and a null msg. On a query error
 * only a log line is written, and the callback is not called.
 */
package app.update;

import android.util.Base64;
import android.util.Log;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import common.text.builder.helpers.Strings;
import zhs.betale.ccCallBlockerN.database.bmobmodel.UrlVerModel;

public class VersionListener extends QueryListener<UrlVerModel> {
    public final RulesSyncTask owner;

    public VersionListener(RulesSyncTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void done(UrlVerModel urlVerModel, BmobException e) {
        if (e == null) {
            boolean shouldUpdate = false;
            String versionName = null;

            try {
                //取出本地缓存URL版本号
                int ver = owner.prefs.getInt("urlver", 2);
                //更新URL资源本地配置
                int m = Integer.parseInt(urlVerModel.getUrlver());
                // Only a strictly larger urlver replaces the stored settings; the default of 2
                // applies before any sync.
                if (m > ver) {
                    owner.editor.putInt("urlver", Integer.parseInt(urlVerModel.getUrlver()));
                    owner.editor.putString("parse", urlVerModel.getParse());
                    owner.editor.putString("make", urlVerModel.getMake());
                    owner.editor.putString("desc", urlVerModel.getDesc());
                    owner.editor.putString("bei", urlVerModel.getBei());
                    owner.editor.putString("wei", urlVerModel.getWei());
                    owner.editor.putString("js", urlVerModel.getJs());
                    // Settings are applied before the version check, so a later parse failure does
                    // not undo them.
                    owner.editor.apply();
                }
                //本地应用版本号
                String[] arr = org.greenrobot.essentials.StringUtils.split(owner.context.getPackageManager()
                        .getPackageInfo(owner.context.getPackageName(), 0).versionName, '.');
                // Both versions must have at least four numeric parts; fewer parts or non-numeric
                // parts throw, leaving shouldUpdate false.
                int v1 = Integer.parseInt(arr[0]);
                int v2 = Integer.parseInt(arr[1]);
                int v3 = Integer.parseInt(arr[2]);
                int v4 = Integer.parseInt(arr[3]);
                //api接口版本号
                versionName = new String(Base64.decode(urlVerModel.getVersionName(), Base64.DEFAULT));
                String[] arr1 = org.greenrobot.essentials.StringUtils.split(versionName, '.');
                int vv1 = Integer.parseInt(arr1[0]);
                int vv2 = Integer.parseInt(arr1[1]);
                int vv3 = Integer.parseInt(arr1[2]);
                int vv4 = Integer.parseInt(arr1[3]);
                boolean a0 = vv1 > v1;
                boolean a1 = vv1 == v1 && vv2 > v2;
                boolean a2 = vv1 == v1 && vv2 == v2 && vv3 > v3;
                boolean a3 = vv1 == v1 && vv2 == v2 && vv3 == v3 && vv4 > v4;
                shouldUpdate = a0 || a1 || a2 || a3;
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Runs even after an exception; versionName is null if the failure came before it
                // was decoded.
                owner.callback.onRules(shouldUpdate, null, versionName);
            }
        } else {
            Log.i("ccblocker", Strings.builder("失败：").append(e.getMessage()).append(",").append(e.getErrorCode()).toString());
        }
    }
}
