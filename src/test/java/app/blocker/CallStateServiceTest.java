/*
 * Exercises four parts of the blocker through Robolectric. A ringing call whose number matches a
 * stored rule mutes the ring stream. A dial intent opened in CCDialer is forwarded to another
 * dialer. CCCallProvider serves and deletes rows that were written straight into the blocked-phone
 * table. Opening a version-2 database through BlockerDatabaseHelper migrates its rule types. For
 * the mute test, this object subscribes on the default EventBus at priority 1, so it gets the
 * unmute event first, holds it, and reposts it once it has unsubscribed.
 */
package app.blocker;

import android.app.Application;
import org.junit.experimental.categories.Category;
import org.robolectric.annotation.Config;
import zhs.betale.ccCallBlockerN.NeedsStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.blocker.db.BlockerDatabaseHelper;
import app.blocker.event.UnmuteRingerEvent;
import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.CCDialer;
import zhs.betale.ccCallBlockerN.WorkManagerForTests;
import zhs.betale.ccCallBlockerN.database.CCCallProvider;
import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel;

@RunWith(RobolectricTestRunner.class)
public class CallStateServiceTest {

    /**
     * Written on whichever thread posts the unmute event and read by the test's polling loop,
     * hence volatile.
     */
    private volatile UnmuteRingerEvent heldRaise;

    /** Holds back the event that raises the ringer again, so the muted state can be seen. */
    @Subscribe(priority = 1)
    public void holdTheRaise(UnmuteRingerEvent event) {
        heldRaise = event;
        // Cancelling stops delivery to lower-priority subscribers, so the ringer stays muted until
        // the test reposts the event itself.
        EventBus.getDefault().cancelEventDelivery(event);
    }

    @Test
    @Category(NeedsStore.class)
    public void ringingCallMatchedByACustomRuleMutesTheRingerUntilTheRaiseEvent() {
        CCApp app = (CCApp) RuntimeEnvironment.getApplication();
        // The rule text is 138 followed by four asterisks, and the number rung below, 1381234, is
        // 138 followed by four digits; the mute assertion relies on this rule matching that
        // number.
        app.getBoxStore(app).boxFor(RuleModel.class).put(new RuleModel("138****", 10));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        WorkManagerForTests.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        // Registered before the service starts, so an unmute event posted while the ringing call
        // is handled cannot slip past unseen.
        EventBus.getDefault().register(this);
        try {
            // startCommand(0, 1) passes flags 0 and start id 1, as the system would on a first
            // start.
            Robolectric.buildService(BlockerService.class).create().startCommand(0, 1);
            assertTrue(BlockerService.isRunning());
            // The shadow telephony manager reports the new state and number to the listeners
            // registered on it, which is what drives the service.
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                    .setCallState(TelephonyManager.CALL_STATE_RINGING, "1381234");

            // The blocking may finish on another thread, so this polls for up to 5 s until both
            // the held event and the muted stream are seen; the assertion after it reports a
            // timeout.
            long until = System.currentTimeMillis() + 5000;
            while ((heldRaise == null || !audio.isStreamMute(AudioManager.STREAM_RING)) && System.currentTimeMillis() < until) {
                Thread.yield();
            }
            assertTrue("the ring stream is muted for a blocked number", audio.isStreamMute(AudioManager.STREAM_RING));
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving this test on the
            // shared bus, and lets the repost below reach the real subscribers instead of being
            // caught again.
            EventBus.getDefault().unregister(this);
        }
        // The assertion straight after expects the ring stream to be restored by the time post
        // returns.
        EventBus.getDefault().post(heldRaise);
        assertFalse("the raise event restores the ring stream", audio.isStreamMute(AudioManager.STREAM_RING));
    }

    @Test
    @Config(application = Application.class)
    public void dialIntentIsForwardedToAnotherDialer() {
        Context app = RuntimeEnvironment.getApplication();
        Uri number = Uri.parse("tel:10086");
        // A second activity is registered for ACTION_DIAL with this exact tel: URI, so CCDialer
        // has a target to forward to; its package name is what the assertion checks.
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "com.example.dialer";
        other.activityInfo.name = "com.example.dialer.Dial";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL).setData(number), other);

        // setup runs the activity through create, start and resume; the forward and the finish
        // must both happen within these calls.
        CCDialer dialer = Robolectric.buildActivity(CCDialer.class, new Intent(Intent.ACTION_DIAL, number)).setup().get();

        // Takes the oldest intent this activity started, so the forward must be the first start.
        Intent forwarded = shadowOf(dialer).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, forwarded.getAction());
        assertEquals("com.example.dialer", forwarded.getPackage());
        assertEquals(number, forwarded.getData());
        assertTrue(dialer.isFinishing());
    }

    @Test
    @Config(application = Application.class)
    public void providerAnswersQueriesOnTheBlockedPhoneTable() {
        Context app = RuntimeEnvironment.getApplication();
        // The row is written through the helper's database, not the provider, so the query proves
        // the provider reads the same table; the keys must match that table's column names.
        ContentValues row = new ContentValues();
        row.put("number", "13800000000");
        row.put("timestamp", 1L);
        row.put("blockedrule", "[自定黑通配符]138*");
        row.put("status", 0);
        new BlockerDatabaseHelper(app).getWritableDatabase().insert("blockedphone", null, row);
        // The authority must match the one in CCCallProvider.CONTENT_URI, or the resolver calls
        // below would not reach this provider.
        Robolectric.setupContentProvider(CCCallProvider.class, "zhs.betalee.cccallblocker.CCCallProvider");

        try (Cursor cursor = app.getContentResolver().query(CCCallProvider.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("13800000000", cursor.getString(cursor.getColumnIndex("number")));
        }
        // With no selection every row is deleted, and the count is 1 because only the one row was
        // inserted.
        assertEquals(1, app.getContentResolver().delete(CCCallProvider.CONTENT_URI, null, null));
    }

    @Test
    @Config(application = Application.class)
    public void aVersion2DatabaseGetsItsRuleTypesMigrated() {
        Context app = RuntimeEnvironment.getApplication();
        // Opening a database by file path does not create missing folders, so the databases
        // directory is made first.
        app.getDatabasePath("database").getParentFile().mkdirs();
        // A hand-built version-2 schema with one rule of type 11; setting version 2 makes the
        // helper run its upgrade when it opens the file.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("database"), null);
        old.execSQL("create table rules(_id integer primary key autoincrement, rule text not null, type integer);");
        old.execSQL("insert into rules(rule, type) values ('138*', 11)");
        old.setVersion(2);
        old.close();

        // The query names a description column that the old table lacks, so it only works after
        // the upgrade adds it; the migrated type is expected to go from 11 to 10.
        try (Cursor cursor = new BlockerDatabaseHelper(app).getReadableDatabase().rawQuery("select type, description from rules", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(10, cursor.getInt(0));
        }
    }
}
