/*
 * Tests DownOfflineRulesJobWorker's offline rule download. setUp points LocalStore at a temporary
 * folder, starts WorkManager for tests, gives the active network capabilities holding only
 * VALIDATED, and seeds two NetRules. The tests write the backend tables into that folder as JSON
 * files, along with ol.zip. Each test schedules a manual download and waits on the main looper for
 * a visible result, then compares the sorted local rules and the "ver" prefs md5 and
 * lastdownnetrules. One test covers a failing and then a successful full import from the zip; the
 * other covers an md5 mismatch and then the page-by-page update from NetRuleModel.
 */
package zhs.betale.ccCallBlockerN;

import org.junit.experimental.categories.Category;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cn.bmob.v3.LocalStore;
import io.objectbox.Box;
import zhs.betale.ccCallBlockerN.liteorm.model.NetRule;
import zhs.betale.ccCallBlockerN.scheduler.DownOfflineRulesJobWorker;

/**
 * The offline rule download, queued as the settings screen does (manual, no delay) and run by
 * WorkManager against the Bmob stand-in's rows kept in a temporary folder.
 */
@RunWith(RobolectricTestRunner.class)
@Category(NeedsStore.class)
public class OfflineDownloadTest {
    /**
     * A fresh folder for each test, deleted afterwards, so no backend file carries over between
     * tests.
     */
    @Rule
    public TemporaryFolder backend = new TemporaryFolder();

    private CCApp app;
    private SharedPreferences ver;
    private Box<NetRule> netRules;

    @Before
    public void setUp() {
        // LocalStore finds its data folder through this system property, which tearDown clears.
        System.setProperty(LocalStore.DIR_PROPERTY, backend.getRoot().getAbsolutePath());
        app = (CCApp) RuntimeEnvironment.getApplication();
        WorkManagerForTests.start(app);
        // The emulated network is connected but not validated, which WorkManager counts as no network.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        ver = app.getSharedPreferences("ver", Context.MODE_PRIVATE);
        netRules = app.getBoxStore(app).boxFor(NetRule.class);
        // Two existing rules that an import either keeps or replaces.
        netRules.put(new NetRule("0101", "old", null, null));
        netRules.put(new NetRule("0102", "old", null, null));
    }

    @After
    public void tearDown() {
        System.clearProperty(LocalStore.DIR_PROPERTY);
    }

    @Test
    public void manualRunReplacesNetRulesWithTheFileAndStoresItsVersion() throws Exception {
        // A line without a rule field fails the import, which then keeps the stored rules.
        table("DbFile", row(zip("header\n13800000001,spam\n13800000003\n"), "1600000000000"));
        DownOfflineRulesJobWorker.scheduleDownload(app, true, 0);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        File olDb = new File(app.getCacheDir(), "ol.db");
        // Waits for all three conditions together: notification 1300 is shown, the extracted ol.db
        // is gone from the cache, and the title starts with the expected text.
        await(() -> shadowOf(nm).getNotification(1300) != null && !olDb.exists() && String.valueOf(
                shadowOf(nm).getNotification(1300).extras.getCharSequence(Notification.EXTRA_TITLE)).startsWith("正在导入"));
        // The seeded rules are untouched and no download time is stored.
        assertEquals(List.of("0101", "0102"), localRules());
        assertEquals(-1, ver.getLong("lastdownnetrules", -1));

        // A valid file with three rules, one of them the wildcard 400*; the returned md5 is the
        // one this zip must match.
        String md5 = zip("header\n13800000001,spam\n13800000002,ads\n400*,agency\n");
        table("DbFile", row(md5, "1700000000000"));

        DownOfflineRulesJobWorker.scheduleDownload(app, true, 0);
        // The md5 is stored only once the import has finished.
        await(() -> md5.equals(ver.getString("md5", null)));

        // The DbFile row's lastupdate string is stored as a long.
        assertEquals(1700000000000L, ver.getLong("lastdownnetrules", 0));
        assertEquals(List.of("13800000001", "13800000002", "400*"), localRules());
        // The third stored rule comes from the file's third data line.
        assertEquals("agency", netRules.getAll().get(2).getBlockedrule());
    }

    @Test
    public void wrongMd5ImportsNothingAndAMatchingMd5FetchesOnlyNewerRulesNotStored() throws Exception {
        // The zip is written, but the row carries a fixed md5 that does not match it.
        zip("header\n13800000001,spam\n");
        table("DbFile", row("0123456789abcdef0123456789abcdef", "1700000000000"));
        DownOfflineRulesJobWorker.scheduleDownload(app, true, 0);
        // After the digest error is logged, the extra 300 ms give any later import a chance to run
        // before the checks below.
        await(() -> ShadowLog.getLogsForTag("e").stream().anyMatch(l -> l.msg.startsWith("Provided digest")));
        Thread.sleep(300);
        assertEquals(List.of("0101", "0102"), localRules());
        assertEquals(-1, ver.getLong("lastdownnetrules", -1));

        // The stored md5 matches the file's and the file is not far ahead: page-by-page update of
        // the rules changed after the last download, newest first.
        long last = System.currentTimeMillis() - 3600_000;
        // The stored md5 now equals the row's, and the last download is one hour back.
        ver.edit().putString("md5", "0123456789abcdef0123456789abcdef").putLong("lastdownnetrules", last).commit();
        // 0050 is older than the last download, 0101 is already stored, and 0201 and 0202 are
        // newer.
        table("NetRuleModel", rule("0050", last - 60_000), rule("0101", last + 60_000),
                rule("0201", last + 120_000), rule("0202", last + 180_000));
        DownOfflineRulesJobWorker.scheduleDownload(app, true, 0);
        // Done once the stored time equals the newest rule's lastupdate.
        await(() -> ver.getLong("lastdownnetrules", 0) == last + 180_000);

        // 0050 was not fetched and 0101 was not duplicated, while 0201 and 0202 were added beside
        // the seeded rules.
        assertEquals(List.of("0101", "0102", "0201", "0202"), localRules());
    }

    private List<String> localRules() {
        List<String> rules = new ArrayList<>();
        // Sorted so the comparison does not depend on storage order.
        for (NetRule r : netRules.getAll()) rules.add(r.getRule());
        Collections.sort(rules);
        return rules;
    }

    /** Writes ol.zip (holding ol.db) into the backend folder and returns its md5. */
    private String zip(String olDb) throws Exception {
        File f = new File(backend.getRoot(), "ol.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            out.putNextEntry(new ZipEntry("ol.db"));
            out.write(olDb.getBytes(StandardCharsets.UTF_8));
        }
        // The md5 covers the whole zip file's bytes. BigInteger(1, …) makes the value
        // non-negative, and %032x pads it to 32 hex digits, so leading zero bytes come out as
        // zeros.
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static String row(String md5, String lastupdate) {
        // A single DbFile row whose filename and url both name ol.zip in the backend folder, with
        // the count fixed at 3.
        return "{\"objectId\":\"f1\",\"v8\":{\"filename\":\"ol.zip\",\"url\":\"ol.zip\"},\"md5\":\"" + md5
                + "\",\"count\":3,\"lastupdate\":\"" + lastupdate + "\"}";
    }

    private static String rule(String rule, long updated) {
        // lastupdate is epoch milliseconds as a string, while createdAt and updatedAt are that
        // instant formatted in the default time zone.
        String at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(updated));
        return "{\"objectId\":\"r" + rule + "\",\"rule\":\"" + rule + "\",\"blockedrule\":\"spam\",\"blockcount\":1,"
                + "\"lastupdate\":\"" + updated + "\",\"createdAt\":\"" + at + "\",\"updatedAt\":\"" + at + "\"}";
    }

    private void table(String name, String... rows) throws Exception {
        // Overwrites name.json with a JSON array of the given rows, which is empty if no rows are
        // given.
        Files.write(new File(backend.getRoot(), name + ".json").toPath(),
                ("[" + String.join(",", rows) + "]").getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper (where the backend's answers arrive) until done, for at most 20 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 50 ms, then one last check that fails with "timed out".
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
