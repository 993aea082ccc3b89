/*
 * IntentService that uploads a blocked-call rule to Bmob. Each intent builds a NetRuleModel from
 * the "incoming_number" and "blockedrule" extras, a location for the number and the current time,
 * then runs an UploadRuleTask on the app executor. saveRule, updateRule and queryRemoteRule wrap
 * Bmob's save, update and equality query, handing this service and the rule to their listeners.
 * The static call methods only forward to these on a given instance.
 */
package zhs.betale.ccCallBlockerN.service;

import android.app.IntentService;
import android.content.Intent;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobConfig;
import cn.bmob.v3.BmobQuery;

import app.rules.sync.QueryRuleListener;
import app.rules.sync.SaveRuleListener;
import app.rules.sync.UpdateRuleListener;
import app.rules.sync.UploadRuleTask;
import android.util.Base64;
import phone.location.PhoneLocator;

import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.database.bmobmodel.NetRuleModel;

public class UploadNetRules extends IntentService {

    public final void saveRule(NetRuleModel netRule) {
        netRule.save(new SaveRuleListener(this, netRule));
    }

    public final void updateRule(NetRuleModel netRule) {
        // Updates the remote record named by the model's object id, which must therefore be set.
        netRule.update(netRule.getObjectId(), new UpdateRuleListener(this, netRule));
    }

    public final void queryRemoteRule(NetRuleModel netRule) {
        BmobQuery<NetRuleModel> bmobQuery = new BmobQuery<>(null);
        bmobQuery.addWhereEqualTo("rule", netRule.getRule());
        // Finds remote records whose "rule" field equals the model's rule exactly.
        bmobQuery.findObjects(new QueryRuleListener(this, netRule));
    }

    public UploadNetRules() {
        super("UploadNetRules");
    }

    // Static forwarders to the instance operations.
    public static void callQueryRemoteRule(UploadNetRules rules, NetRuleModel netRule) {
        rules.queryRemoteRule(netRule);
    }

    public static void callUpdateRule(UploadNetRules rules, NetRuleModel netRule) {
        rules.updateRule(netRule);
    }

    public static void callSaveRule(UploadNetRules rules, NetRuleModel netRule) {
        rules.saveRule(netRule);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Bmob is initialised on every intent, before the task issues any query.
        Bmob.initialize(new BmobConfig.Builder(getApplicationContext())
            .setApplicationId(new String(Base64.decode("MjlhMGFjM2E2OTg1ZDU3NmMxYmZiNWM3YWZmYTIyZmU=", Base64.DEFAULT))).build());

        String number = intent.getStringExtra("incoming_number");
        String location = PhoneLocator.getInstance(getApplicationContext()).getLocation(number);
        NetRuleModel netRule = new NetRuleModel(number, intent.getStringExtra("blockedrule"), location, Long.toString(System.currentTimeMillis()));
        // The task runs on the app executor, so onHandleIntent returns before the upload finishes.
        // The task and its listeners keep this service as their reference.
        CCApp.getAppHelper().execute(new UploadRuleTask(this, netRule));
    }

}
