/*
 * Reports a push outcome by showing either the error text or the result as a long toast on the
 * application context.
 */
package app.ui.listener;

import android.widget.Toast;

import app.update.PushClient;

import zhs.betale.ccCallBlockerN.ui.setting.SendToWeixin;

public class WeixinSendCallback implements PushClient.ResultCallback {

    public final SendToWeixin weixin;

    public WeixinSendCallback(SendToWeixin weixin) {
        this.weixin = weixin;
    }


    @Override
    public void onError(String info) {
        Toast.makeText(weixin.getApplication(), info, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResult(Object jsonData) {
        // The result must be a String; any other type throws ClassCastException at this cast.
        Toast.makeText(weixin.getApplication(), (String) jsonData, Toast.LENGTH_LONG).show();
    }
}
