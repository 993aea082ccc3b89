/*
 * Starts the number lookup and the two settings syncs, each by handing a task to CCApp's executor.
 * fetchRules reads lookup settings from the ver SharedPreferences and passes them to
 * RuleFetchTask, falling back to built-in defaults until a sync has stored newer values. The sync
 * methods initialize Bmob and start RulesSyncTask or ZhiRulesSyncTask, whose listeners write those
 * prefs. decrypt is shared with RuleFetchTask to recover the base URL.
 */
package app.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import base.io.util.FileUtils;
import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobConfig;
import zhs.betale.ccCallBlockerN.CCApp;

public class RuleManager {

    public RuleManager() {}

    public RuleManager(boolean flag) {}

    /**
     * Decrypts base64 data with the bundled public key. Any of the listed crypto exceptions yields
     * null, while others, such as bad base64 rejected by Base64.decode, reach the caller.
     */
    public static String decrypt(Context context, String data) {
        String decrypt = null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, FileUtils.loadPublicKey(context));
            // new String uses the platform default charset, which is UTF-8 on Android.
            decrypt = new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException ignored) {
        }

        return decrypt;
    }

    public interface RulesCallback {
        void onRules(boolean status, String msg, String addtime0);
    }

    public void fetchRules(Context context, String number, RulesCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("ver", Context.MODE_PRIVATE);
        // Keys map to RuleFetchTask fields: parse to parseRule, make to statusSelector, desc to
        // versionSelector, bei and wei to the span markers, and js to pathSuffix. VersionListener
        // overwrites all of them except useragent.
        String parse = prefs.getString("parse", "ZoJNLpcUDYxNnVypALVMzuH8lRauHRSizrX93t+YgEVHIeTSQHaYLO//AbLTy8sJfx+E8aekfn9wydmOZqjrSWGUwL3QGDneyYYbK6aMu0OKgn02KvnFcRbkUJvXaq+hEUn+Pu41QHWEfcaqMIuZZdhVHPDrws9SX7Y5PNcbmPDPlZIvZOX9s06887kJnmB9GDjRbdt2TPVE/xhDxo7fVvcqNGc95HtO1BTswvM0QgZD3wNFkAXXGbGigA7fhpwW2j4IqIs8xKQ31ihJfw7OYrnBnIDoPSOEmTp9GuSc8yRWUg/QUGaN7t1KI+FaA7fIsx6xvv2iJ18fdNdazdMWyQ==");
        String flag = prefs.getString("make", "bWgtdGVsLW1hcms=");
        String divs = prefs.getString("desc", "Zy1mbGV4LWl0ZW0gbWgtdGVsLWRlc2M=");
        String tag1 = prefs.getString("bei", "6KKr");
        String tag2 = prefs.getString("wei", "5L2N");
        String path = prefs.getString("js", "Jm1vZGU9amlzdQ==");
        String agent = prefs.getString("useragent", "Mozilla/5.0 (Linux; U; Android 7.1.1; he-il; SM-G Build/JZO54K) AppleWebKit/534.30 (KHTML, like Gecko) Version/7.0 Mobile Safari/534.30");
        // The argument order must match RuleFetchTask's constructor, where path comes before agent
        // and the selectors come after it.
        CCApp.getAppHelper().execute(new RuleFetchTask(this, context, parse, number, path, agent, flag, divs, tag1, tag2, callback));
    }

    /**
     * Reads the lookup settings and app version from the server; VersionListener stores newer
     * settings in the "ver" prefs and reports a newer app version to the callback.
     */
    public void getBlockedPhoneRuleFromBMob(Context context, RulesCallback callback) {
        initBmob(context);
        SharedPreferences prefs = context.getSharedPreferences("ver", Context.MODE_PRIVATE);
        // The editor is created here, and VersionListener applies it only when the server's urlver
        // is newer.
        CCApp.getAppHelper().execute(new RulesSyncTask(this, prefs, prefs.edit(), context, callback));
    }

    /** Bmob is initialized first, as the workers do, since the sync queries go through it. */
    private static void initBmob(Context context) {
        Bmob.initialize(new BmobConfig.Builder(context)
            .setApplicationId(new String(Base64.decode("MjlhMGFjM2E2OTg1ZDU3NmMxYmZiNWM3YWZmYTIyZmU=", Base64.DEFAULT)))
            .build());
    }

    /** Same as getBlockedPhoneRuleFromBMob for the zhi_ settings; nothing is reported back. */
    public void getZhiRulesFromBMob(Context context) {
        initBmob(context);
        SharedPreferences prefs = context.getSharedPreferences("ver", Context.MODE_PRIVATE);
        CCApp.getAppHelper().execute(new ZhiRulesSyncTask(this, prefs, prefs.edit()));
    }
}
