/*
 * Foreground IntentService that records a blocked incoming call. enqueueDelete packs the number,
 * rule and SIM account id into the extras "incoming_number", "blockedrule" and "cardid", which
 * onHandleIntent reads back. The handler works out the SIM slot and stores a BlockedPhoneModel in
 * ObjectBox unless the same number was logged within 5 s. Each stored entry is also pushed through
 * PushClient. Every handled call then posts a BlockedCallEvent, raises the unread counter and
 * shows a notification.
 */
package zhs.betale.ccCallBlockerN.service;

import android.Manifest;
import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.util.Log;

import io.objectbox.Box;

import org.greenrobot.eventbus.EventBus;

import app.blocker.BlockerService;
import app.blocker.db.ContactUtils;
import app.blocker.core.legacy.stub.BlockedCallEvent;
import app.rules.sync.CallLogDeleteHandler;
import app.update.NotificationHelper;
import app.update.NotifyHelper;
import app.update.PushClient;
import common.text.builder.helpers.Strings;
import androidx.core.content.ContextCompat;

import io.objectbox.query.QueryBuilder;

import java.util.HashMap;
import java.util.List;

import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.CCBlockerServiceN;
import zhs.betale.ccCallBlockerN.liteorm.model.BlockedPhoneModel;
import zhs.betale.ccCallBlockerN.liteorm.model.BlockedPhoneModel_;

public class DelCallLogNumber extends IntentService {

    public static void enqueueDelete(Context context, String number, String type, String card) {
        Intent intent = new Intent(context, DelCallLogNumber.class);
        intent.putExtra("incoming_number", number);
        intent.putExtra("blockedrule", type);
        intent.putExtra("cardid", card);
        // From Android O a service started this way must call startForeground soon after starting,
        // which onCreate does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Pushes a two-field message: "text" is the number, with the contact name appended when one is
     * found, and "desp" holds the rule, area and time lines. CallLogDeleteHandler receives the
     * send result.
     */
    public final void sendPushNotice(Context context, BlockedPhoneModel blockedNumber) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String phoneNumber = blockedNumber.getNumber();
        if (phoneNumber == null || phoneNumber.isEmpty()) return;
        String token = prefs.getString("sckey", "");
        // A "sckey" token shorter than 32 characters, including the empty default, turns the push
        // off.
        if (token.length() < 32) return;
        String strippedNumber = NotificationHelper.stripCountryCode(phoneNumber);
        String contactName = ContactUtils.findContactName(context, strippedNumber);
        // The contact lookup uses the number without its country code. The pushed text keeps the
        // original number, with the contact name appended; the area lookup gets the number alone.
        if (contactName != null) phoneNumber = Strings.concat(phoneNumber, "-", contactName);
        // Builds three lines, each starting with "* ": the rule, then the area of the raw number
        // (each followed by U+3002 and a blank line), then the formatted timestamp.
        StringBuilder b = Strings.builder("* ")
            .append(blockedNumber.getBlockedrule()).append("\u3002 \n\n")
            .append("* ")
            .append(BlockerService.lookupPhoneArea(context, blockedNumber.getNumber())).append("\u3002 \n\n")
            .append("* ")
            .append(NotificationHelper.formatTime(context, blockedNumber.getTimestamp(), true));
        HashMap<String, String> param = new HashMap<>();
        param.put("text", phoneNumber);
        param.put("desp", b.toString());
        PushClient.getInstance(context, token)
            .send(null, 2,
                param
                , new CallLogDeleteHandler(this));
    }

    public DelCallLogNumber() {
        super("DelCallLogNumber");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "third";
            // The notification uses channel "third" with id 1300; OutGoingService uses the same
            // pair.
            Notification.Builder notification = new Notification.Builder(new NotifyHelper(getApplicationContext()), channelId);
            startForeground(1300, notification.build());
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null) return;
        Context context = getApplicationContext();
        String incomingNumber = intent.getStringExtra("incoming_number");
        String incomingMessage = intent.getStringExtra("blockedrule");
        String curCardId = intent.getStringExtra("cardid");
        // Number and rule are required; without them nothing is stored or shown.
        if (context == null || incomingNumber == null || incomingMessage == null) return;

        Log.d("CCBlocker", "BlockCall!!!");

        Box<BlockedPhoneModel> blockedBox = ((CCApp) getApplication())
            .getBoxStore(getApplicationContext())
            .boxFor(BlockedPhoneModel.class);
        QueryBuilder<BlockedPhoneModel> query = blockedBox.query();
        // Earlier entries for the same number, compared case-insensitively and newest first, so
        // index 0 is the latest.
        query.equal(BlockedPhoneModel_.number, incomingNumber, QueryBuilder.StringOrder.CASE_INSENSITIVE);
        query.orderDesc(BlockedPhoneModel_.timestamp);
        List<BlockedPhoneModel> lastList = query.build().find();
        long now = System.currentTimeMillis();
        // Slot defaults to "1". When READ_PHONE_STATE is granted, it becomes the 1-based position
        // of the call-capable account whose id equals the card id; a match on the second account
        // gives "2".
        String slot = "1";
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        if (telecomManager != null && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            List<PhoneAccountHandle> phoneAccountHandleList = telecomManager.getCallCapablePhoneAccounts();
            for (int i = 0; i < phoneAccountHandleList.size(); ++i) {
                if (curCardId.equals(phoneAccountHandleList.get(i).getId())) {
                    slot = String.valueOf(i + 1);
                }
            }
        }
        BlockedPhoneModel blockedNumber = new BlockedPhoneModel(
            incomingNumber, incomingMessage, now, true, slot
        );
        // Stores and pushes only if there is no entry yet or the latest is more than 5000 ms
        // older. With a latest entry at 10,000: now 14,000 gives 15,000 < 14,000, false, so it is
        // skipped; now 15,001 is stored.
        if (lastList.size() <= 0 || (lastList.get(0).getTimestamp() + 5000) < blockedNumber.getTimestamp()) {
            blockedBox.put(blockedNumber);
            sendPushNotice(context, blockedNumber);
        }
        lastList.clear();
        // The event, counter and notification below run even when a duplicate was skipped.
        EventBus.getDefault().post(new BlockedCallEvent());

        CCBlockerServiceN.setBlockLabel(null);
        int count = NotificationHelper.getUnreadNotifications(context);
        // Read-then-write increment: the current count plus one is saved back.
        NotificationHelper.setUnreadNotifications(context, count + 1);
        NotificationHelper.showBlockedNotification(context, incomingNumber, incomingMessage);
    }

}
