/*
 * Tests the online number lookup against a local HttpServer that answers every request with
 * whatever page the test has set. setUp starts the server on a free port and writes the "ver"
 * prefs pointing at it, so each test must set page before it triggers a lookup; tearDown stops the
 * server. One test runs CCBlockerServiceN's call screening all the way to the DelCallLogNumber
 * record stored in ObjectBox. One calls RuleManager.fetchRules with a page lacking the block
 * keyword. One opens the main screen with a newer UrlVerModel row and checks the settings it
 * stores and the update notification.
 */
package app.update;

import org.junit.experimental.categories.Category;
import zhs.betale.ccCallBlockerN.NeedsStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telecom.Call;
import android.telecom.PhoneAccountHandle;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CallDetailsBuilder;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.CCBlockerServiceN;
import zhs.betale.ccCallBlockerN.WorkManagerForTests;
import zhs.betale.ccCallBlockerN.liteorm.model.BlockedPhoneModel;
import zhs.betale.ccCallBlockerN.service.DelCallLogNumber;
import zhs.betale.ccCallBlockerN.ui.phone.BlockedPhoneListView;

/**
 * Online number check against a page served on 127.0.0.1. The "ver" prefs are set as the sync
 * stores them: the address RSA-encrypted with the private key matching the app's shipped public
 * key (src/test/resources), the selectors and markers Base64-encoded.
 */
@RunWith(RobolectricTestRunner.class)
@Category(NeedsStore.class)
public class OnlineCheckTest {
    /**
     * Its div.st text is expected as the bracketed status in the block label, and its div.ver text
     * holds the span between the "(" and ")" markers set up below.
     */
    private static final String SPAM_PAGE = "<html><body><div class=\"st\">\u9a9a\u6270\u7535\u8bdd 23\u4eba\u6807\u8bb0</div>"
            + "<div class=\"ver\">(2024-05-06 )</div></body></html>";
    /**
     * Same layout with a different status text, which the lookup passes back without blocking.
     */
    private static final String CLEAN_PAGE = "<html><body><div class=\"st\">\u5feb\u9012\u7269\u6d41</div>"
            + "<div class=\"ver\">(2024-05-06 )</div></body></html>";

    private CCApp app;
    private HttpServer server;
    /**
     * Written by the test thread and read by the server's handler thread, hence volatile.
     */
    private volatile String page;

    @Before
    public void setUp() throws Exception {
        app = (CCApp) RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which is read back from getAddress when the
        // lookup address is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Path and query are ignored, so every lookup gets the current page; the length sent is
        // the UTF-8 byte count, which differs from the character count because the pages hold
        // multi-byte characters.
        server.createContext("/", exchange -> {
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // commit writes synchronously, so the settings are in place before any test starts a
        // lookup.
        app.getSharedPreferences("ver", Context.MODE_PRIVATE).edit()
                .putString("parse", encrypt("http://127.0.0.1:" + server.getAddress().getPort() + "/lookup?n="))
                .putString("make", b64("div.st"))
                .putString("desc", b64("div.ver"))
                .putString("bei", b64("("))
                .putString("wei", b64(")"))
                .putString("js", b64("&m=1"))
                .commit();
    }

    @After
    public void tearDown() {
        // stop(0) does not wait for exchanges still in progress.
        server.stop(0);
    }

    @Test
    public void screenedCallOnSpamPageIsRejectedAndRecorded() throws Exception {
        page = SPAM_PAGE;
        WorkManagerForTests.start(app);
        // The blocker switch is turned on before the service is set up.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enablephoneblocker", true).commit();
        CCBlockerServiceN service = Robolectric.setupService(CCBlockerServiceN.class);
        // The account handle id "sim1" is expected back as the record's cardid extra.
        Call.Details details = CallDetailsBuilder.newBuilder()
                .setHandle(Uri.fromParts("tel", "02166668888", null))
                .setAccountHandle(new PhoneAccountHandle(new ComponentName(app, CCBlockerServiceN.class), "sim1"))
                .build();

        // The lookup answers asynchronously, so the results are read only after DelCallLogNumber
        // has been started.
        service.onScreenCall(details);

        Intent record = awaitStartedService(DelCallLogNumber.class);
        // The response sent for the screened call must disallow it.
        assertTrue(shadowOf(service).getLastRespondToCallInput().get().getCallResponse().getDisallowCall());
        // The label is "[status text]" + the span between the markers, cut as the task cuts it.
        String rule = record.getStringExtra("blockedrule");
        // startsWith leaves whatever follows the span unchecked.
        assertTrue(rule, rule.startsWith("[\u9a9a\u6270\u7535\u8bdd 23\u4eba\u6807\u8bb0]2024-05-06"));
        assertEquals("sim1", record.getStringExtra("cardid"));

        // Runs the intent service's handler directly on the test thread with the recorded intent,
        // which stores the blocked number.
        Robolectric.buildIntentService(DelCallLogNumber.class, record).create().get().onHandleIntent(record);
        List<BlockedPhoneModel> stored = app.getBoxStore(app).boxFor(BlockedPhoneModel.class).getAll();
        // Exactly one stored row, carrying the same number and the same label as the record.
        assertEquals(1, stored.size());
        assertEquals("02166668888", stored.get(0).getNumber());
        assertEquals(rule, stored.get(0).getBlockedrule());
    }

    @Test
    public void pageWithoutKeywordReportsNoBlock() throws Exception {
        page = CLEAN_PAGE;
        // The latch and the array carry the callback's values out of the lambda, which may run on
        // another thread; the wait is bounded at 10 s.
        final CountDownLatch done = new CountDownLatch(1);
        final Object[] answer = new Object[2];
        new RuleManager().fetchRules(app, "02166668888", (status, msg, addtime0) -> {
            answer[0] = status;
            answer[1] = msg;
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // false for a page without the keyword, with the page's status text as the message.
        assertFalse((Boolean) answer[0]);
        assertEquals("\u5feb\u9012\u7269\u6d41", answer[1]);
    }

    @Test
    public void mainScreenStoresNewerLookupSettingsAndReportsNewerVersion() throws Exception {
        // The backend client reads its UrlVerModel table from this file; the row has urlver 3,
        // plain settings p3 to j3, and a Base64 versionName.
        File table = new File(app.getFilesDir(), "bmob/UrlVerModel.json");
        table.getParentFile().mkdirs();
        Files.write(table.toPath(), ("[{\"objectId\":\"uwvc111M\",\"urlver\":\"3\",\"parse\":\"p3\",\"make\":\"m3\","
                + "\"desc\":\"d3\",\"bei\":\"b3\",\"wei\":\"w3\",\"js\":\"j3\",\"versionName\":\"" + b64("3.0.1.0") + "\"}]")
                .getBytes(StandardCharsets.UTF_8));

        // Opening the main screen starts the version check.
        Robolectric.buildActivity(BlockedPhoneListView.class).setup();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Up to 100 rounds of 100 ms, idling the main looper each round so that posted callbacks
        // run, until notification 1200 appears.
        for (int i = 0; i < 100 && shadowOf(nm).getNotification(1200) == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Notification update = shadowOf(nm).getNotification(1200);
        assertNotNull(update);
        // The title is a fixed prefix followed by the decoded versionName, 3.0.1.0.
        assertEquals("\u53d1\u73b0\u65b0\u7248\u672c:3.0.1.0", update.extras.getString(Notification.EXTRA_TITLE));
        SharedPreferences ver = app.getSharedPreferences("ver", Context.MODE_PRIVATE);
        // The default of 2 would fail the check if nothing were stored; the settings are stored
        // exactly as the row holds them, p3 and not a decoded value.
        assertEquals(3, ver.getInt("urlver", 2));
        assertEquals("p3", ver.getString("parse", null));
        assertEquals("m3", ver.getString("make", null));
        assertEquals("j3", ver.getString("js", null));
    }

    /**
     * Each round drains every started-service intent and returns the first one for cls; intents
     * for other classes are used up and lost. It gives up after 100 rounds of 100 ms.
     */
    private Intent awaitStartedService(Class<?> cls) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (cls.getName().equals(intent.getComponent().getClassName())) return intent;
            }
            Thread.sleep(100);
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    private static String b64(String s) {
        // NO_WRAP keeps the encoded value free of line breaks.
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Keeps only the PEM lines that do not start with "-----", joins them into the PKCS#8 body,
     * then encrypts with RSA PKCS#1 padding and returns Base64. With this padding the input must
     * fit one block, the key size in bytes minus 11.
     */
    private static String encrypt(String s) throws Exception {
        StringBuilder pem = new StringBuilder();
        try (InputStream in = OnlineCheckTest.class.getResourceAsStream("/rsa_private_key_test.pem")) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.US_ASCII).split("\n")) {
                if (!line.startsWith("-----")) pem.append(line.trim());
            }
        }
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(pem.toString(), Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(s.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
