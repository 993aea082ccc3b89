/*
 * Stores the server's lookup settings under zhi_ keys in the ver prefs when the server's urlver is
 * newer than the stored one. It mirrors VersionListener but has no app version check and no
 * callback.
 */
package app.update;

import android.util.Log;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import common.text.builder.helpers.Strings;
import zhs.betale.ccCallBlockerN.database.bmobmodel.UrlVerModel;

public class ZhiVersionListener extends QueryListener<UrlVerModel> {
    public final ZhiRulesSyncTask owner;

    public ZhiVersionListener(ZhiRulesSyncTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void done(UrlVerModel urlVerModel, BmobException e) {
        if (e == null) {
            try {
                //取出本地缓存URL版本号
                int ver = owner.prefs.getInt("zhi_urlver", 4);
                //更新URL资源本地配置
                int m = Integer.parseInt(urlVerModel.getUrlver());
                if (m > ver) {
                    owner.editor.putInt("zhi_urlver", Integer.parseInt(urlVerModel.getUrlver()));
                    owner.editor.putString("zhi_parse", urlVerModel.getParse());
                    owner.editor.putString("zhi_make", urlVerModel.getMake());
                    owner.editor.putString("zhi_desc", urlVerModel.getDesc());
                    owner.editor.putString("zhi_bei", urlVerModel.getBei());
                    owner.editor.putString("zhi_wei", urlVerModel.getWei());
                    owner.editor.putString("zhi_js", urlVerModel.getJs());
                    owner.editor.apply();
                }
            } catch (Exception ignored) {
            }
        } else {
            // A query error is only logged, and nothing is retried.
            Log.i("ccblocker", Strings.builder("失败：").append(e.getMessage()).append(",").append(e.getErrorCode()).toString());
        }
    }
}
