/*
 * When a rule lookup reports a block, queues a background upload of the number and its rule label
 * through WorkManager. The label is "[type]info" plus a decoded suffix. The work runs
 * UpdateNetRulesJobWorker once a network connection is available.
 */
package app.blocker.sync;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.update.RuleManager;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

import zhs.betale.ccCallBlockerN.scheduler.ChackNumJobWorker;
import zhs.betale.ccCallBlockerN.scheduler.UpdateNetRulesJobWorker;

public class RuleUploadCallback implements RuleManager.RulesCallback {
    public final Context context;
    public final String number;
    public RuleUploadCallback(ChackNumJobWorker chackNumJobWorker, Context context,String phoneNumber) {
        this.context = context;
        this.number = phoneNumber;

    }
    @Override
    public void onRules(boolean isBlock, String type, String info) {
        if (isBlock) {
            String rule = "[" + type + "]" + info  + new String(Base64.decode("5qCH6K6w", Base64.DEFAULT));
            Context mContext = context;
            String incomingNumber = number;
            // Example: "95" is dropped and nothing is enqueued, while "955" is uploaded.
            if(incomingNumber == null || incomingNumber.isEmpty() || incomingNumber.length() < 3){
                // 无效号码直接返回
                return;
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("incoming_number", incomingNumber);
            map.put("blockedrule", rule);
            // The keys match the "incoming_number" and "blockedrule" extras used by the
            // intent-based upload path.
            Data inputData = new Data.Builder().putAll(map).build();
            // 网络连接可用约束
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            OneTimeWorkRequest.Builder onetimeUploadBuilder = new OneTimeWorkRequest.Builder(UpdateNetRulesJobWorker.class);
            onetimeUploadBuilder.setConstraints(constraints);
            onetimeUploadBuilder.setInputData(inputData);
            onetimeUploadBuilder.addTag("update_net_rules_worker_tag");
            // With APPEND under the unique name, each request is chained after any unfinished work
            // of that name, so uploads run one at a time in order. If earlier work in the chain
            // fails or is cancelled, WorkManager fails or cancels the appended work too.
            WorkManager.getInstance(mContext).beginUniqueWork("update_net_rules_worker_tag", ExistingWorkPolicy.APPEND, onetimeUploadBuilder.build()).enqueue();
        }
    }
}
