/*
 * Tests reporting a blocked number's net rule to the backend, whose tables this client keeps as
 * JSON files under files/bmob. One test runs RuleUploadCallback twice for the same number with a
 * validated network. It expects one remote row whose blockcount goes from 1 to 2, one local
 * NetRule holding the latest label, and two entries under the unique work name. The other test
 * handles UploadNetRules intents without and then with an active network. The helpers poll by
 * idling the main looper and sleeping, since the writes land on other threads.
 */
package zhs.betale.ccCallBlockerN;

import org.junit.experimental.categories.Category;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.blocker.sync.RuleUploadCallback;
import io.objectbox.Box;
import phone.location.PhoneLocator;
import zhs.betale.ccCallBlockerN.liteorm.model.NetRule;
import zhs.betale.ccCallBlockerN.service.UploadNetRules;

/**
 * Net rules reported to the backend: the Bmob stand-in keeps each table as a JSON file under the
 * app's files/bmob, read back here.
 */
@RunWith(RobolectricTestRunner.class)
@Category(NeedsStore.class)
public class NetRuleUploadTest {
    private CCApp app;
    private Box<NetRule> local;

    @Before
    public void setUp() {
        app = (CCApp) RuntimeEnvironment.getApplication();
        local = app.getBoxStore(app).boxFor(NetRule.class);
    }

    @Test
    public void workerRunTwiceKeepsOneLocalRuleAndRaisesTheRemoteCount() throws Exception {
        String number = "13812345678";
        WorkManagerForTests.start(app);
        // The worker waits for a connected, validated network.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // INTERNET and VALIDATED together on the active network's capabilities are what let a
        // network constraint count as met.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // A true status with a label and "a" is expected to give a remote label of the bracketed
        // label followed by "a".
        new RuleUploadCallback(null, app, number).onRules(true, "\u9a9a\u6270\u7535\u8bdd", "a");
        JsonObject row = awaitRemote(number, 1);
        assertTrue(row.get("blockedrule").getAsString().startsWith("[\u9a9a\u6270\u7535\u8bdd]a"));
        // rule_descri holds the location PhoneLocator gives for the number.
        assertEquals(PhoneLocator.getInstance(app).getLocation(number), row.get("rule_descri").getAsString());

        new RuleUploadCallback(null, app, number).onRules(true, "\u8bc8\u9a97", "b");
        row = awaitRemote(number, 2);
        assertTrue(row.get("blockedrule").getAsString().startsWith("[\u8bc8\u9a97]b"));
        // The second report updated the existing row; it did not add another.
        assertEquals(1, remoteRows(number).size());

        List<NetRule> rules = local.getAll();
        assertEquals(1, rules.size());
        assertEquals(number, rules.get(0).getRule());
        assertTrue(rules.get(0).getBlockedrule().startsWith("[\u8bc8\u9a97]b"));
        // Both runs are kept under the unique work name, so two WorkInfos are listed.
        List<WorkInfo> chain = WorkManager.getInstance(app).getWorkInfosForUniqueWork("update_net_rules_worker_tag").get();
        assertEquals(2, chain.size());
    }

    @Test
    public void servicePathCreatesTheRemoteRowOnlyWithANetwork() throws Exception {
        String number = "02166668888";
        Intent intent = new Intent(app, UploadNetRules.class)
                .putExtra("incoming_number", number).putExtra("blockedrule", "[\u8bc8\u9a97]c");
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Kept so the connected state can be restored for the second pass.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // With no active network info the service treats the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        handle(intent);
        // The local copy is stored, and 300 ms more are given to prove no remote row appears.
        awaitLocal(1);
        idleFor(300);
        assertEquals(0, remoteRows(number).size()); // without a network only the local copy is kept

        shadowOf(cm).setActiveNetworkInfo(connected);
        // The same intent is handled again with the network back; this creates the remote row with
        // blockcount 1 and a second local row.
        handle(intent);
        JsonObject row = awaitRemote(number, 1);
        assertEquals("[\u8bc8\u9a97]c", row.get("blockedrule").getAsString());
        // The backend gave the new row a non-empty objectId.
        assertTrue(row.get("objectId").getAsString().length() > 0);
        awaitLocal(2);
    }

    private void handle(Intent intent) {
        Robolectric.buildIntentService(UploadNetRules.class, intent).create().get().onHandleIntent(intent);
    }

    /**
     * A missing table file means no rows; otherwise the whole file is parsed on each call and
     * filtered on rule equal to number.
     */
    private List<JsonObject> remoteRows(String number) throws Exception {
        List<JsonObject> rows = new ArrayList<>();
        File table = new File(app.getFilesDir(), "bmob/NetRuleModel.json");
        if (!table.exists()) return rows;
        for (JsonElement e : new JsonParser().parse(new String(Files.readAllBytes(table.toPath()), StandardCharsets.UTF_8)).getAsJsonArray()) {
            if (number.equals(e.getAsJsonObject().get("rule").getAsString())) rows.add(e.getAsJsonObject());
        }
        return rows;
    }

    /**
     * Up to 200 rounds of about 50 ms. It returns only when exactly one row exists with the given
     * blockcount; two rows or a lower count keep it waiting.
     */
    private JsonObject awaitRemote(String number, int blockcount) throws Exception {
        for (int i = 0; i < 200; i++) {
            idleFor(50);
            List<JsonObject> rows = remoteRows(number);
            if (rows.size() == 1 && rows.get(0).get("blockcount").getAsInt() == blockcount) return rows.get(0);
        }
        throw new AssertionError("no remote row for " + number + " with blockcount " + blockcount);
    }

    /**
     * Waits until the count is reached, then asserts it is exactly equal, so overshooting also
     * fails.
     */
    private void awaitLocal(int count) throws Exception {
        for (int i = 0; i < 200 && local.count() < count; i++) idleFor(50);
        assertEquals(count, local.count());
    }

    /**
     * Idling before and after the sleep runs both the callbacks posted before it and those posted
     * during it.
     */
    private static void idleFor(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
