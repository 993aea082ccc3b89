/*
 * Drives incoming-call screening two ways: screen() builds Call.Details for a tel: number on
 * account "sim1", runs the real screening service and reads back its respond-to-call answer, while
 * check() asks CallBlockChecker directly for its verdict model. setUp turns the blocker on, grants
 * the required permissions and starts an in-memory WorkManager, so the work each screened call
 * schedules can be inspected afterwards. Rules go into the same rule box the checker reads. The
 * time-window test shifts the JVM default time zone through setLocalTime and restores it in a
 * finally block.
 */
package zhs.betale.ccCallBlockerN;

import org.junit.experimental.categories.Category;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.telecom.PhoneAccountHandle;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CallDetailsBuilder;

import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.blocker.permission.PermissionUtils;
import app.update.CallBlockChecker;
import app.update.NotificationHelper;
import io.objectbox.Box;
import zhs.betale.ccCallBlockerN.liteorm.model.BlockedPhoneModel;
import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel;
import zhs.betale.ccCallBlockerN.service.DelCallLogNumber;

/**
 * Incoming-call screening by the local rules. No online check runs: the numbers decided here are
 * settled before it, and "networkblock" is off where one would start.
 */
@RunWith(RobolectricTestRunner.class)
@Category(NeedsStore.class)
public class ScreeningTest {
    private CCApp app;
    private SharedPreferences prefs;
    private Box<RuleModel> rules;

    @Before
    public void setUp() {
        app = (CCApp) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit() writes synchronously, so the switch is on before any screening or check reads
        // the preferences.
        prefs.edit().putBoolean("enablephoneblocker", true).commit();
        // Without them the offline-download scheduling switches the blocker off.
        shadowOf(app).grantPermissions(PermissionUtils.getRequiredPermissions());
        rules = app.getBoxStore(app).boxFor(RuleModel.class);
        // Must run before any call is screened, because the service queues WorkManager work that
        // the first test reads back by unique name.
        WorkManagerForTests.start(app);
    }

    @Test
    public void wildcardMatchIsRejectedAndRecordedWhitelistedAndUnmatchedAreAllowed() throws Exception {
        // A type-10 rule blocks and a type-12 rule lets a number through; the * here covers any
        // tail after 1381234.
        rules.put(new RuleModel("1381234*", 10));
        rules.put(new RuleModel("1390000111?", 12));

        // The +86 form still matches a rule written without the country code, and the blocked call
        // also starts DelCallLogNumber with the rule label and card id as extras.
        assertTrue(screen("+8613812345678").getDisallowCall());
        Intent record = startedService(DelCallLogNumber.class);
        assertEquals("[\u81ea\u5b9a\u9ed1\u901a\u914d\u7b26]1381234*", record.getStringExtra("blockedrule"));
        // sim1 is the id given to the PhoneAccountHandle in screen().
        assertEquals("sim1", record.getStringExtra("cardid"));
        DelCallLogNumber recorder = Robolectric.buildIntentService(DelCallLogNumber.class, record).create().get();
        recorder.onHandleIntent(record);
        recorder.onHandleIntent(record); // a second report within 5 s is not stored again
        List<BlockedPhoneModel> stored = app.getBoxStore(app).boxFor(BlockedPhoneModel.class).getAll();
        assertEquals(1, stored.size());
        assertEquals("+8613812345678", stored.get(0).getNumber());
        assertEquals(2, NotificationHelper.getUnreadNotifications(app));
        NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(nm).getNotification(1100));

        // ? stands for exactly one character, so 1390000111? matches 13900001112 and the trusted
        // rule lets the call through.
        assertFalse(screen("13900001112").getDisallowCall());
        prefs.edit().putBoolean("networkblock", false).commit();
        // Matches neither rule, so with the online check off the call is allowed.
        assertFalse(screen("13700001111").getDisallowCall());

        // Each call queued the number check (the last one replacing the others) and the download.
        WorkManager wm = WorkManager.getInstance(app);
        List<WorkInfo> check = wm.getWorkInfosForUniqueWork("chack_num_job_worker_tag").get();
        assertEquals(1, check.size());
        assertEquals(WorkInfo.State.ENQUEUED, check.get(0).getState());
        assertEquals(1, wm.getWorkInfosForUniqueWork("down_offline_rules_job_worker_tag").get().size());
    }

    @Test
    public void timeWindowAcrossMidnightRepeatCallAndAreaWhiteMode() {
        TimeZone zone = TimeZone.getDefault();
        try {
            prefs.edit().putBoolean("period", true).putInt("startTimeHour", 22).putInt("startTimeMin", 0)
                    .putInt("endTimeHour", 6).putInt("endTimeMin", 0).commit();
            // 1410 minutes is 23:30, inside the 22:00 to 06:00 window that wraps past midnight;
            // 05:00 (300) lies in its morning part and noon (720) falls outside it.
            setLocalTime(23 * 60 + 30);
            assertEquals("[\u65f6\u6bb5\u89c4\u5219]", check("13700001111").getBlockedrule());
            setLocalTime(5 * 60);
            assertTrue(check("13700001111").isShouldDisallowCall());
            setLocalTime(12 * 60);
            assertFalse(check("13700001111").isShouldDisallowCall());

            // A number recorded 5 minutes ago gets through even inside the window.
            setLocalTime(23 * 60 + 30);
            // The stored call is 5 minutes old with its flag set to true, so the repeat-call label
            // replaces the window label and the call passes.
            app.getBoxStore(app).boxFor(BlockedPhoneModel.class).put(new BlockedPhoneModel(
                    "13700001111", "x", System.currentTimeMillis() - 5 * 60 * 1000L, true));
            BlockedPhoneModel repeat = check("13700001111");
            assertFalse(repeat.isShouldDisallowCall());
            assertEquals("20\u5206\u949f\u4e8c\u6b21\u6765\u7535", repeat.getBlockedrule());
        } finally {
            // Puts back the zone swapped in by setLocalTime, so later code and tests see the real
            // local time.
            TimeZone.setDefault(zone);
        }

        // White mode: listed areas pass, any other resolved area is blocked.
        prefs.edit().putBoolean("period", false).putBoolean("geocoder_mode", false).commit();
        rules.put(new RuleModel("\u5317\u4eac", 14));
        // 13810001234 resolves to the listed area and passes; 13812345678 resolves to another
        // area, and its label is the white-mode tag followed by that area's name.
        assertFalse(check("13810001234").isShouldDisallowCall());
        BlockedPhoneModel other = check("13812345678");
        assertTrue(other.isShouldDisallowCall());
        assertEquals("[\u5f52\u5c5e\u5730\u767d\u6a21\u5f0f]\u6c5f\u82cf\u7701\u8fde\u4e91\u6e2f\u5e02", other.getBlockedrule());
    }

    private CallScreeningService.CallResponse screen(String number) {
        // A fresh service is built for every call, so the response read back belongs to this
        // screening only.
        CCBlockerServiceN service = Robolectric.setupService(CCBlockerServiceN.class);
        Call.Details details = CallDetailsBuilder.newBuilder()
                .setHandle(Uri.fromParts("tel", number, null))
                .setAccountHandle(new PhoneAccountHandle(new ComponentName(app, CCBlockerServiceN.class), "sim1"))
                .build();
        service.onScreenCall(details);
        // get() on the Optional throws if the service never responded, which fails the test.
        return shadowOf(service).getLastRespondToCallInput().get().getCallResponse();
    }

    private Intent startedService(Class<?> cls) {
        // Pops the queue of started services until the wanted class appears; intents for other
        // services are consumed and lost on the way.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (cls.getName().equals(i.getComponent().getClassName())) return i;
        }
        throw new AssertionError(cls.getName() + " was not started");
    }

    private BlockedPhoneModel check(String number) {
        // Goes straight to the checker without Call.Details; the returned model carries the
        // disallow flag and rule label that the tests read.
        return CallBlockChecker.checkPhoneNumber(app, app, prefs, number);
    }

    /** Sets the default time zone so that local time now is the given minute of the day. */
    private static void setLocalTime(int minutes) {
        // Milliseconds since UTC midnight; the offset is the target minus that value, so UTC plus
        // the offset lands on the target time of day. Example: at 10:00 UTC (36000000), a target
        // of 23:30 (84600000) gives +48600000 ms, which is +13:30, and a target of 05:00 gives
        // -18000000, which is -5:00. Both fit in an int.
        long utcOfDay = System.currentTimeMillis() % 86400000L;
        TimeZone.setDefault(new SimpleTimeZone((int) (minutes * 60000L - utcOfDay), "test"));
    }
}
