/*
 * Screens each incoming call while the enablephoneblocker preference is on. The number is first
 * checked against local rules by CallBlockChecker; a match either only shows caller info, or
 * rejects the call silently and queues a DelCallLogNumber job. Otherwise, a number that is not a
 * contact, whitelisted, a recent repeat or in an allowed region gets an online lookup, whose
 * BlockDecisionCallback receives the call details and the reject response. Every other path sends
 * an allow response here. Each call that yields a number then schedules an offline rule download,
 * and unknown numbers also queue a delayed ChackNumJobWorker.
 */
package zhs.betale.ccCallBlockerN;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.telecom.TelecomManager;

import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.orhanobut.logger.Logger;
import com.yhao.floatwindow.FloatWindow;

import app.blocker.BlockDecisionCallback;
import app.blocker.BlockerService;
import app.blocker.db.ContactUtils;
import app.update.CallBlockChecker;
import app.update.NotificationHelper;
import app.update.RuleManager;
import app.update.WeixinNotifier;

import data.util.FileUtils;

import io.objectbox.BoxStore;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import zhs.betale.ccCallBlockerN.liteorm.NetworkUtils;
import zhs.betale.ccCallBlockerN.liteorm.model.BlockedPhoneModel;
import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel;
import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel_;
import zhs.betale.ccCallBlockerN.scheduler.ChackNumJobWorker;
import zhs.betale.ccCallBlockerN.scheduler.DownOfflineRulesJobWorker;
import zhs.betale.ccCallBlockerN.service.DelCallLogNumber;

public class CCBlockerServiceN extends CallScreeningService {

    /**
     * True once this service has blocked the call or shown its info, and the trailing caller-info
     * popup is skipped while it is true. It is cleared at the start of each screening.
     */
    public boolean callBlocked = false;

    /**
     * Static, so it is shared by every instance; the synchronized accessors guard only the reads
     * and writes made through them.
     */
    public static String blockLabel;

    public static synchronized String getBlockLabel(){
        return blockLabel;
    }

    public static synchronized void setBlockLabel(String blockLabel) {
        CCBlockerServiceN.blockLabel = blockLabel;
    }

    public static boolean endCall(CCBlockerServiceN service) {
        return service.endCallInternal();
    }

    public static boolean setCallBlocked(CCBlockerServiceN service, boolean callBlocked) {
        service.callBlocked = callBlocked;
        return callBlocked;
    }

    /**
     * 挂断
     */
    @TargetApi(Build.VERSION_CODES.P)
    public final boolean endCallInternal() {
        // Only API 28 exactly takes this path. On every other version, or when the service is
        // missing or throws, the method returns false without ending the call.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            try {
                TelecomManager tm = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
                if (tm != null) {
                    boolean result = tm.endCall();
                    Logger.d("ANSWER_PHONE_CALLS：" + "DisallowCall");
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onScreenCall(Call.Details details) {

        final Context context = getApplicationContext();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean block = sharedPref.getBoolean("enablephoneblocker", false);

        if(details != null && block) {
            // The handle's scheme-specific part is the number. When it is null, the
            // incoming-address extra is decoded and used instead; if that is missing too, the
            // method returns without responding to the call.
            String number = details.getHandle().getSchemeSpecificPart();
            if(number == null) {
                Bundle extras = details.getIntentExtras();
                Uri data = extras.getParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS);
                if(data == null) return;
                number = Uri.decode(data.getSchemeSpecificPart());
            }

            // One reject response is built up front. It disallows and rejects the call and keeps
            // it out of the call log and notifications, and it serves both local blocks and the
            // online check.
            final CallResponse.Builder resp = new CallResponse.Builder();
            resp.setDisallowCall(true);
            resp.setRejectCall(true);
            resp.setSkipCallLog(true);
            resp.setSkipNotification(true);
            final CallResponse response = resp.build();

            // Cleared before each decision, so the result of a previous call cannot suppress this
            // call's popup.
            callBlocked = false;
            BlockedPhoneModel blockedPhoneModel =  CallBlockChecker.checkPhoneNumber((CCApp) this.getApplication(), context,sharedPref, number);
            boolean blocked = blockedPhoneModel.isShouldDisallowCall();
            if(blocked) {
                boolean infoOnly = sharedPref.getBoolean("callerinfo_donotblock", false);
                // 如果不拦截，只弹窗，其他无动作
                if(infoOnly) {
                    // In info-only mode no response is sent here; only the matched rule is shown.
                    InCallInfoService.showIncomingCallInfo(context, number, blockedPhoneModel.getBlockedrule());
                    callBlocked = true;
                }else {
                    //挂断电话但不模拟按键
                    respondToCall(details, response);
                    //挂断电话
                    endCallInternal();
                    callBlocked = true;
                    DelCallLogNumber.enqueueDelete(context, number,
                            blockedPhoneModel.getBlockedrule(),
                            details.getAccountHandle().getId());
                }
            }else {
                // 检测是否 网络拦截
                // stays true only while the number still has to be checked online; false lets the call through
                boolean isSOBadNum = true;

                // Every break out of this labelled block lands at the allow check below with
                // isSOBadNum already false.
                checkCall:
                if(number != null && !number.isEmpty() && number.length() >= 5){
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                    boolean networkBlock = pref.getBoolean("networkblock",true);
                    if (networkBlock) {
                        String strippedNumber = NotificationHelper.stripCountryCode(number);
                        if (!ContactUtils.isContactExists(context,strippedNumber)){
                            BoxStore mBoxStore = ((CCApp) getApplication()).getBoxStore(context);
                            QueryBuilder<RuleModel> ruleQueryBuilder = mBoxStore.boxFor(RuleModel.class).query();
                            // Rules of type 12 feed the whitelist match. The same query is later
                            // re-parameterised to type 14 for region rules, and each branch closes
                            // it.
                            ruleQueryBuilder.equal(RuleModel_.type,12L);
                            Query<RuleModel> rulesQuery = ruleQueryBuilder.build();
                            // 首先 在 白名单里搜索
                            List<RuleModel> whiteList = rulesQuery.find();
                            boolean inWhiteList = CallBlockChecker.matchWhitelist(strippedNumber,whiteList);
                            // 再检查是否重复
                            if (!inWhiteList && !CallBlockChecker.isRecentRepeatCall(pref,strippedNumber,((CCApp) getApplication()).getBoxStore(context))){
                                boolean geocoder_mode = pref.getBoolean("geocoder_mode",true);
                                // With geocoder_mode off, the region comes from BlockerService. A
                                // non-empty region other than the fixed country name is compared
                                // with each type 14 rule by substring, and the first match lets
                                // the call through.
                                if (!geocoder_mode){
                                    String phoneArea = BlockerService.lookupPhoneArea(context, strippedNumber);
                                    if (!phoneArea.isEmpty() && !phoneArea.equals("中国")){
                                        rulesQuery.setParameter(RuleModel_.type,14L);
                                        List<RuleModel> phoneAreaBlockRuleList = rulesQuery.find();
                                        for (RuleModel phoneAreaBlockRule:
                                                phoneAreaBlockRuleList) {
                                            String phoneAreaRule = phoneAreaBlockRule.getRule();
                                            if (phoneArea.contains(phoneAreaRule)){
                                                isSOBadNum = false;
                                                rulesQuery.close();
                                                break checkCall;
                                            }
                                        }
                                    }
                                }
                                rulesQuery.close();
                                boolean infoOnly = pref.getBoolean("callerinfo_donotblock", false);
                                // Without a network no lookup starts and isSOBadNum stays true, so
                                // this method sends no response for the call.
                                if (NetworkUtils.isNetworkAvailable(context)){
                                    RuleManager ruleManager = new RuleManager();
                                    // The callback gets the reject response, the call details and
                                    // the info-only flag, so the final answer for this call is
                                    // left to it.
                                    ruleManager.fetchRules(
                                            context, strippedNumber, new BlockDecisionCallback(this, infoOnly, context, strippedNumber, details, response));
                                }
                            }else{
                                rulesQuery.close();
                                isSOBadNum = false;
                            }
                        }else{
                            isSOBadNum = false;
                        }
                    }else{
                        isSOBadNum = false;
                    }
                }else{
                    isSOBadNum = false;
                }

                // The allow response mirrors the reject one, with every flag false.
                if (!isSOBadNum){
                    final CallResponse.Builder resp2 = new CallResponse.Builder();
                    resp2.setDisallowCall(false);
                    resp2.setRejectCall(false);
                    resp2.setSkipCallLog(false);
                    resp2.setSkipNotification(false);
                    final CallResponse response2 = resp2.build();
                    // 响应来电
                    respondToCall(details, response2);
                    Logger.d("isSOBadNum-respondToCall：" + "allowCall");
                }

            }

            // Show incoming call information
            if(!callBlocked && FloatWindow.get() == null)
                InCallInfoService.showIncomingCallInfo(context, number, null);

            // Runs after every decision path, including the one still waiting on the online
            // lookup.
            DownOfflineRulesJobWorker.scheduleDownload(context, false, 300L);

            // Only non-contact numbers of at least seven characters are queued for the background
            // check; the contact lookup is repeated here on the stripped number.
            if(number != null && !number.isEmpty() && number.length() >= 7
                    && !ContactUtils.isContactExists(context, NotificationHelper.stripCountryCode(number))){
                // 开启入库线程
                Map<String,Object> workParameterMap = new HashMap<>();
                workParameterMap.put("incoming_number",number);
                Data workParameter = new Data.Builder().putAll(workParameterMap).build();
                // 只有 联网时有效
                Constraints.Builder constraintBuilder = new Constraints.Builder();
                constraintBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
                Constraints workConstraint = constraintBuilder.build();
                OneTimeWorkRequest.Builder jobBuilder = new OneTimeWorkRequest.Builder(ChackNumJobWorker.class);
                // The job waits 50 seconds and then runs only while a network connection is
                // available.
                jobBuilder.setInitialDelay(50L, TimeUnit.SECONDS);
                jobBuilder.setConstraints(workConstraint);
                jobBuilder.setInputData(workParameter);
                jobBuilder.addTag("chack_num_job_worker_tag");
                OneTimeWorkRequest ccJobWorker = jobBuilder.build();
                // Unique work with REPLACE means a newer call cancels the still-pending check for
                // the previous number, so at most one such job is queued.
                WorkManager.getInstance(context).beginUniqueWork("chack_num_job_worker_tag",
                        ExistingWorkPolicy.REPLACE,
                        ccJobWorker)
                        .enqueue();
                // 清理旧文件
                FileUtils.trimCache(
                        context.getCacheDir(),
                        1048576L);
            }

            // Created for each screened call, blocked ones included; the instance is not kept.
            new WeixinNotifier(context, number);

        }
    }


}
