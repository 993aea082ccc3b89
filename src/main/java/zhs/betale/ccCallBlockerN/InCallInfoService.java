/*
 * Shows a floating caller-info banner during a call and takes it down afterwards. Callers go
 * through showCallInfo, which packs the number, an optional blocked-rule text and the call type
 * into an intent and starts this service. onStartCommand joins the number's location, the matching
 * contact's organization and note, and any blocking rule into one text, then displays it in a
 * full-width FloatWindow. The static currentCallType and the registered InCallReceiver link the
 * two classes: the receiver stops the service on phone state changes, and onDestroy or
 * onTaskRemoved tears down the window and the receiver.
 */
package zhs.betale.ccCallBlockerN;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.blocker.StopServiceTask;
import app.update.NotificationHelper;
import phone.location.PhoneLocator;

import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.IFloatWindowImpl;
import com.yhao.floatwindow.Util;
import com.yhao.floatwindow.annotation.MoveType;
import com.yhao.floatwindow.annotation.Screen;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.HashMap;

import zhs.betale.ccCallBlockerN.bean.CallType;
import zhs.betale.ccCallBlockerN.liteorm.model.NetRule;
import zhs.betale.ccCallBlockerN.liteorm.model.NetRule_;

public class InCallInfoService extends Service {
    /**
     * Registered lazily in onStartCommand and set back to null when unregistered, so null means no
     * receiver is active for this instance.
     */
    public InCallReceiver callReceiver = null;
    /**
     * Static so that InCallReceiver can read the type of the call being shown; it is set from the
     * intent's calltype extra on each display.
     */
    public static CallType currentCallType = null;


    public InCallInfoService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On Android O and above a service started with startForegroundService must promptly call
        // startForeground, so a bare notification on the third channel is posted with id 1300;
        // NotifyHelper is constructed before that notification is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            new app.update.NotifyHelper(this);
            Notification.Builder builder = new Notification.Builder(getApplicationContext(), "third");
            Notification notification = builder.build();
            startForeground(1300, notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no number, so there is nothing to show.
        if (intent == null) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        boolean showed = false;
        // The callerinfo_show preference counts as true when it was never set.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        showed = sharedPreferences.getBoolean("callerinfo_show", true);

        if (!showed) {
            stopSelf();
        }
        // Scheduled on every non-null start, so each display has a StopServiceTask queued 50
        // seconds (50000 ms) later on this thread's Handler.
        new Handler().postDelayed(new StopServiceTask(this), 50000);
        String phoneNumber = intent.getStringExtra("number");
        // A number under three characters, such as an empty or two-digit extra, ends the service
        // without a banner.
        if (phoneNumber == null || phoneNumber.length() < 3) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        final Context context = getApplicationContext();
        String sNumber = NotificationHelper.stripCountryCode(phoneNumber);

        PhoneLocator  phoneLoc = PhoneLocator.getInstance(context);
        // Only the first element, the location, is used; a null or empty location leaves sText
        // null below.
        String[] sLocations = phoneLoc.getLocationAndCarrier(sNumber);
        String sLocation = sLocations[0];

        String contactId = null;
        Cursor cursor = null;
        // PhoneLookup matches the number against stored contacts and only the first row's contact
        // _ID is kept. Any exception while querying is printed and swallowed, which leaves
        // contactId null so no details are added; the cursor is closed in every case.
        if (sNumber != null && sNumber.length() >= 3) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(sNumber));
            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int colIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                    long id = cursor.getLong(colIndex);
                    contactId = String.valueOf(id);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        String sDetail = null;
        // Company, title and note are joined as company-title note. For example, company A, title
        // B and note C give "A-B C", a note C alone gives " C" with a leading space, and a contact
        // with none of them gives an empty string.
        if (contactId != null) {
            StringBuilder builder = new StringBuilder();
            String company = null;
            String title = null;
            String[] orgWhereParams = new String[]{contactId};
            // The contact id is bound through the ? parameter while the MIME type constant is
            // inlined, so only organization rows of that contact match; only the first row is
            // read.
            String orgWhere = ContactsContract.CommonDataKinds.Organization.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'";
            Cursor orgCur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{
                            ContactsContract.Data._ID,
                            ContactsContract.CommonDataKinds.Organization.COMPANY,
                            ContactsContract.CommonDataKinds.Organization.TITLE},
                    orgWhere, orgWhereParams, null);
            if (orgCur != null) {
                if (orgCur.moveToFirst()) {
                    company = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
                    title = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
                }
                orgCur.close();
            }

            String note = null;
            String[] noteWhereParams = new String[]{contactId};
            // Same pattern as the organization query, restricted to note rows; an empty note is
            // skipped when the text is built.
            String noteWhere = ContactsContract.CommonDataKinds.Note.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE + "'";
            Cursor noteCur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{
                            ContactsContract.Data._ID,
                            ContactsContract.CommonDataKinds.Note.NOTE},
                    noteWhere, noteWhereParams, null);
            if (noteCur != null) {
                if (noteCur.moveToFirst()) {
                    note = noteCur.getString(noteCur.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
                }
                noteCur.close();
            }

            if (company != null) {
                builder.append(company);
            }
            if (title != null) {
                if (company != null) {
                    builder.append("-");
                }
                builder.append(title);
            }
            if (note != null && note.length() > 0) {
                builder.append(' ');
                builder.append(note);
            }
            sDetail = builder.toString();
        }
        String sText;
        if (sLocation != null && sLocation.length() > 0) {
            sText = sLocation;
            // contact details are only shown together with a known location
            if (sDetail != null && sDetail.length() > 0) {
                sText = sLocation + "\n" + sDetail;
            }
        } else {
            sText = null;
        }

        // The stored NetRule text is the fallback; a non-empty blockedrule extra from the caller
        // takes precedence over it.
        String blockedRule = findBlockedRule(phoneNumber);
        String blockedRuleFromMsg = intent.getStringExtra("blockedrule");
        if (blockedRuleFromMsg != null && blockedRuleFromMsg.length() > 0) {
            blockedRule = blockedRuleFromMsg;
        }
        if (blockedRule.length() > 0) {
            // The rule becomes the whole text when there is no usable text (null or under two
            // characters); otherwise it is appended on a new line. For example, location L and
            // rule R give L, a line break, then R.
            sText = (sText == null || sText.length() < 2) ? blockedRule : sText + "\n" + blockedRule;
        }
        // With nothing of two or more characters to show, the service stops instead of opening a
        // banner.
        if (sText == null || sText.length() < 2) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        // Recorded before the receiver is registered, so that on OFFHOOK the receiver can decide
        // whether to stop this display.
        currentCallType = (CallType) intent.getSerializableExtra("calltype");

        // Registered at most once per service instance, on the first start that reaches the
        // banner; onDestroy and onTaskRemoved unregister it.
        if (callReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            // 监听电话的拨打以及挂
            intentFilter.addAction("android.intent.action.PHONE_STATE");
            // 创建广播接收器
            callReceiver = new InCallReceiver();
            // 注册广播接收器
            this.registerReceiver(callReceiver, intentFilter);
        }

        // Vertical position of the banner in percent, defaulting to 40.
        int vertPercent = sharedPreferences.getInt("vert_percent_incoming", 40);
        TextView tv = new TextView(getApplicationContext());
        tv.setGravity(Gravity.CENTER);
        tv.setText(sText);
        // The bad_num color marks a number that has a blocking rule; norm_num marks any other
        // number.
        tv.setBackgroundColor(getColor(blockedRule.length() > 0 ? R.color.bad_num : R.color.norm_num));
        tv.setTextColor(getColor(R.color.white_color));
        tv.setTextSize(20);

        // full screen width, vertical offset as a percentage of the screen height
        FloatWindow.B floatBuilder = new FloatWindow.B(getApplicationContext());
        floatBuilder.view = tv;
        floatBuilder.width = (int) ((Screen.WIDTH == Screen.WIDTH ? Util.getScreenWidth(floatBuilder.context) : Util.getScreenHeight(floatBuilder.context)) * 1.0f);
        // y is vertPercent hundredths of the chosen screen dimension, truncated to int. For
        // example, 40 on a 2000-pixel dimension gives 0.4 × 2000 = 800.
        floatBuilder.y = (int) ((Screen.HEIGHT == Screen.WIDTH ? Util.getScreenWidth(floatBuilder.context) : Util.getScreenHeight(floatBuilder.context)) * (0.01f * vertPercent));
        floatBuilder.moveType = MoveType.ACTIVE;
        floatBuilder.slideLeftMargin = 100;
        floatBuilder.slideRightMargin = -100;
        floatBuilder.desktopShow = true;
        // The window registry is static and may not exist yet on the first display.
        if (FloatWindow.floatWindowMap == null) {
            FloatWindow.floatWindowMap = new HashMap<>();
        }
        if (floatBuilder.view == null && floatBuilder.layoutId == 0) {
            throw new IllegalArgumentException("View has not been set!");
        }
        if (floatBuilder.view == null) {
            floatBuilder.view = ((LayoutInflater) floatBuilder.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(floatBuilder.layoutId, null);
        }
        // replace a window that is still shown under the same tag
        if (FloatWindow.floatWindowMap.containsKey(floatBuilder.tag)) {
            FloatWindow.floatWindowMap.get(floatBuilder.tag).hide();
            FloatWindow.floatWindowMap.get(floatBuilder.tag).dismiss();
            FloatWindow.floatWindowMap.remove(floatBuilder.tag);
        }
        // The new window is registered under the builder's tag before FloatWindow.get() fetches
        // the window to show.
        IFloatWindowImpl floatWindow = new IFloatWindowImpl(floatBuilder);
        FloatWindow.floatWindowMap.put(floatBuilder.tag, floatWindow);
        IFloatWindowImpl shownWindow = FloatWindow.get();
        // On a window's first show its float view is initialised. On a later show a hidden window
        // only has its view made visible again, and a window already showing is left as it is.
        if (shownWindow.firstShow) {
            shownWindow.floatView.init();
            shownWindow.firstShow = false;
            shownWindow.showing = true;
        } else if (!shownWindow.showing) {
            shownWindow.getView().setVisibility(View.VISIBLE);
            shownWindow.showing = true;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        FloatWindow.destroy();
        if (callReceiver != null) {
            unregisterReceiver(callReceiver);
        }
        callReceiver = null;
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        FloatWindow.destroy();
        if (callReceiver != null) {
            unregisterReceiver(callReceiver);
        }
        callReceiver = null;
        super.onDestroy();
    }

    /**
     * Convenience entry point for incoming calls.
     */
    public static void showIncomingCallInfo(Context _context, String phoneNum, String blockedRule) {
        showCallInfo(_context, phoneNum, blockedRule, CallType.INCOMING);
    }

    /**
     * Checks the same callerinfo_show preference before starting anything and ignores a null
     * number. The blocked rule may be null, in which case the service uses its own lookup. On O
     * and above the start goes through startForegroundService, which is why onCreate calls
     * startForeground.
     */
    public static void showCallInfo(Context context, String phoneNum, String blockedRule, CallType callType) {
        boolean showed = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        showed = sharedPreferences.getBoolean("callerinfo_show", true);
        if (!showed) return;
        if (phoneNum == null) return;
        Intent intent = new Intent(context, InCallInfoService.class);
        intent.putExtra("number", phoneNum);
        intent.putExtra("blockedrule", blockedRule);
        intent.putExtra("calltype", callType);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Looks up the stripped number as a NetRule rule using case-insensitive equality. It returns
     * the first match's blocked-rule text, or an empty string when nothing matches.
     */
    public String findBlockedRule(String sNumber) {
        BoxStore boxStore = ((CCApp) getApplication()).getBoxStore(getApplicationContext());
        Box<NetRule> box = boxStore.boxFor(NetRule.class);
        QueryBuilder<NetRule> builder = box.query();

        String phone = NotificationHelper.stripCountryCode(sNumber);

        builder.equal(NetRule_.rule, phone, QueryBuilder.StringOrder.CASE_INSENSITIVE);
        Query<NetRule> query = builder.build();
        NetRule netRule = query.findFirst();
        if (netRule != null) {
            String sRule = netRule.getBlockedrule();
            return sRule;
        }
        return "";
    }
}
