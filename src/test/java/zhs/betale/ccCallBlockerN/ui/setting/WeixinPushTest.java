/*
 * Checks the app's push feature against a local HTTP server in place of the real push server.
 * Before each test the server starts on a free loopback port, and the PushClient singleton is
 * rebuilt with an interceptor that sends every request there. The server logs each method and
 * decoded body in forms and answers with a fixed success JSON. Two tests press the SendToWeixin
 * test button with a full and a short key, and the third runs DelCallLogNumber on a blocked-call
 * intent. Replies and toasts arrive on the main looper, which waitFor idles.
 */
package zhs.betale.ccCallBlockerN.ui.setting;

import android.app.Application;
import org.junit.experimental.categories.Category;
import org.robolectric.annotation.Config;
import zhs.betale.ccCallBlockerN.NeedsStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.update.PushClient;
import okhttp3.HttpUrl;
import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.R;
import zhs.betale.ccCallBlockerN.service.DelCallLogNumber;

/** The push server is replaced by one on 127.0.0.1; the client's requests are sent there. */
@RunWith(RobolectricTestRunner.class)
public class WeixinPushTest {
    private static final String KEY = "SCU0123456789abcdef0123456789abcdef";

    private HttpServer server;
    /**
     * The server's handler thread writes this list while the test thread reads it, hence a
     * thread-safe list; JUnit makes a new test instance per test, so it starts empty each time.
     */
    private final List<String> forms = new CopyOnWriteArrayList<>();

    @Before
    public void startLocalPushServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress() when
        // the redirect URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                // The whole body is URL-decoded, so the assertions can match field values as plain
                // text, such as "desp=* 推送到微信"; the & separators between fields are kept.
                forms.add(exchange.getRequestMethod() + " " + URLDecoder.decode(body.toString("UTF-8"), "UTF-8"));
            }
            byte[] answer = "{\"errno\":0,\"errmsg\":\"success\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // Reset so the client fetched next is built here with KEY, not left over from an earlier
        // test whose server has stopped; stopServer resets it again.
        PushClient.instance = null;
        PushClient client = PushClient.getInstance(RuntimeEnvironment.getApplication(), KEY);
        HttpUrl local = HttpUrl.parse("http://127.0.0.1:" + server.getAddress().getPort());
        // The interceptor keeps each request's path and query but swaps the scheme, host and port
        // for the local server, so every push URL reaches the "/" context above, whatever host the
        // client names.
        client.client = client.client.newBuilder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().scheme("http").host(local.host()).port(local.port()).build())
                .build())).build();
    }

    @After
    public void stopServer() {
        server.stop(0);
        PushClient.instance = null;
    }

    private void waitFor(java.util.function.BooleanSupplier done) {
        // The loop gives up after 5 seconds without failing; the assertions that follow then
        // report what is missing.
        long until = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    @Config(application = Application.class)
    public void testButtonWithAFullKeySendsOnePostAndToastsTheAnswer() {
        SendToWeixin screen = Robolectric.buildActivity(SendToWeixin.class).setup().get();
        ((EditText) screen.findViewById(R.id.EditText_sendtoweixin_sckey)).setText(KEY);
        assertEquals(KEY, PreferenceManager.getDefaultSharedPreferences(screen).getString("sckey", ""));

        screen.findViewById(R.id.button_test_sendtoweixin).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(1, forms.size());
        assertTrue(forms.get(0).startsWith("POST "));
        assertTrue(forms.get(0).contains("text=") && forms.get(0).contains("desp=* 推送到微信"));
        assertEquals("{\"errno\":0,\"errmsg\":\"success\"}", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(application = Application.class)
    public void testButtonWithAShortKeySendsNothing() {
        SendToWeixin screen = Robolectric.buildActivity(SendToWeixin.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putString("sckey", "short").commit();

        screen.findViewById(R.id.button_test_sendtoweixin).performClick();
        // One idle is enough here, because a short key leads to no request; the test expects the
        // rejection toast and an empty forms list.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("SCKEY不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(forms.isEmpty());
    }

    @Test
    @Category(NeedsStore.class)
    public void recordedBlockIsPushedWithRuleAreaAndTime() {
        // This test has no @Config application, so the cast needs the application Robolectric
        // builds for it to be a CCApp.
        CCApp app = (CCApp) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sckey", KEY).commit();
        Intent blocked = new Intent(app, DelCallLogNumber.class)
                .putExtra("incoming_number", "13800138000")
                .putExtra("blockedrule", "[自定黑通配符]138*")
                .putExtra("cardid", "1");

        Robolectric.buildIntentService(DelCallLogNumber.class, blocked).create().handleIntent();
        waitFor(() -> !forms.isEmpty());

        assertEquals(1, forms.size());
        String form = forms.get(0);
        assertTrue(form, form.contains("text=13800138000"));
        assertTrue(form, form.contains("desp=* [自定黑通配符]138*。"));
        // (?s) lets . cross line breaks; the pattern needs a "* " bullet ending in "。 ", a blank
        // line, then a second "* " bullet that holds a digit, as in "* a。 \n\n* b1".
        assertTrue(form, form.matches("(?s).*\\* .*。 \n\n\\* .*\\d.*"));
    }
}
