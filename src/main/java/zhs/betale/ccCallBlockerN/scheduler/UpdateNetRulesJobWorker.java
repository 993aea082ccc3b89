/*
 * Job that reports a blocked call to Bmob. It builds a NetRuleModel from the input number and
 * blocked rule, a location looked up for that number, and the current time, then runs a
 * RuleUpsertTask on the app executor. saveRule, updateRule and queryRemoteRule wrap Bmob's save,
 * update and equality query, each passing this worker and the rule to its listener.
 */
package zhs.betale.ccCallBlockerN.scheduler;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobConfig;
import cn.bmob.v3.BmobQuery;

import app.blocker.sync.RuleSaveResultListener;
import app.blocker.sync.RuleUpdateQueryListener;
import app.blocker.sync.RuleUpdateResultListener;
import app.blocker.sync.RuleUpsertTask;
import android.util.Base64;
import phone.location.PhoneLocator;

import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.database.bmobmodel.NetRuleModel;

public class UpdateNetRulesJobWorker extends Worker {

    public UpdateNetRulesJobWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public final void saveRule(NetRuleModel netRule) {
        netRule.save(new RuleSaveResultListener(this, netRule));
    }

    public final void updateRule(NetRuleModel netRule) {
        // Targets the remote record named by the model's object id, so the model must already
        // carry the id of an existing record.
        netRule.update(netRule.getObjectId(), new RuleUpdateResultListener(this, netRule));
    }

    public final void queryRemoteRule(NetRuleModel netRule) {
        BmobQuery<NetRuleModel> bmobQuery = new BmobQuery<>(null);
        // Matches remote records whose "rule" field equals this model's rule exactly.
        bmobQuery.addWhereEqualTo("rule", netRule.getRule());
        bmobQuery.findObjects(new RuleUpdateQueryListener(this, netRule));
    }

    @Override
    public ListenableWorker.Result doWork() {
        Bmob.initialize(new BmobConfig.Builder(getApplicationContext())
            .setApplicationId(new String(Base64.decode("MjlhMGFjM2E2OTg1ZDU3NmMxYmZiNWM3YWZmYTIyZmU=", Base64.DEFAULT)))
            .build());

        String number = getInputData().getString("incoming_number");
        String location = PhoneLocator.getInstance(getApplicationContext()).getLocation(number);
        // The timestamp is stored as a decimal string of epoch milliseconds.
        NetRuleModel netRule = new NetRuleModel(
            number, getInputData().getString("blockedrule"), location,
            Long.toString(System.currentTimeMillis())
        );
        CCApp.getAppHelper().execute(
            new RuleUpsertTask(this, netRule)
        );
        // Returns before the upsert task or its listeners finish.
        return ListenableWorker.Result.success();
    }

}
