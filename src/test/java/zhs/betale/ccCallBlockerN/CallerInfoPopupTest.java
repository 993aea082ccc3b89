/*
 * Tests the caller info overlay. InCallInfoService is requested through static helpers that start
 * it with an intent; startRequestedInfoService takes that intent from the shadow application's
 * queue and runs the service with it, and the overlay views are then read from the shadow window
 * manager. phoneState broadcasts a call state and idles the main looper so the receivers run, and
 * the tests check which states stop the service for incoming and for outgoing calls. The last test
 * enters through an outgoing-call broadcast, then OutGoingService, then the popup request.
 */
package zhs.betale.ccCallBlockerN;

import org.junit.experimental.categories.Category;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import zhs.betale.ccCallBlockerN.bean.CallType;
import zhs.betale.ccCallBlockerN.liteorm.model.NetRule;
import zhs.betale.ccCallBlockerN.service.OutGoingService;

@RunWith(RobolectricTestRunner.class)
@Category(NeedsStore.class)
public class CallerInfoPopupTest {
    /**
     * JUnit creates a new instance for each test, so each test reads the application Robolectric
     * set up for it.
     */
    private final CCApp app = (CCApp) RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    /**
     * Views currently added through the window manager, read from its shadow; the overlay counts
     * as one of them.
     */
    private List<View> overlays() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** Runs the service the app asked for, as the system would. */
    private ServiceController<InCallInfoService> startRequestedInfoService() {
        // The oldest started-service intent must be for InCallInfoService, and it is passed on so
        // its extras reach onStartCommand.
        Intent started = shadowApp.getNextStartedService();
        assertEquals(InCallInfoService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(InCallInfoService.class, started).create().startCommand(0, 1);
    }

    private void phoneState(String state) {
        // Only the state extra is sent, with no number.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void incomingInfoShowsLocationAndNetRuleOverOtherAppsUntilTheLineGoesIdle() {
        // A net rule for the number, which gives the popup its rule text and the bad_num
        // background.
        app.getBoxStore(app).boxFor(NetRule.class).put(new NetRule("01088886666", "推销电话", "", "0"));

        InCallInfoService.showIncomingCallInfo(app, "01088886666", null);
        ServiceController<InCallInfoService> controller = startRequestedInfoService();

        List<View> views = overlays();
        // Exactly one overlay, and it is the TextView itself.
        assertEquals(1, views.size());
        TextView tv = (TextView) views.get(0);
        String text = tv.getText().toString();
        // The location text comes first, and the rule text is the last line after a newline.
        assertTrue(text, text.startsWith("北京"));
        assertTrue(text, text.endsWith("\n推销电话"));
        assertEquals(app.getColor(R.color.bad_num), ((ColorDrawable) tv.getBackground()).getColor());
        assertEquals(View.VISIBLE, tv.getVisibility());
        // TYPE_APPLICATION_OVERLAY lets the view draw over other apps.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) tv.getLayoutParams()).type);

        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // Ringing leaves the service running; only idle stops it.
        assertNull("ringing keeps it", shadowApp.getNextStoppedService());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(InCallInfoService.class.getName(),
                shadowApp.getNextStoppedService().getComponent().getClassName());
        // Destroying the service removes its overlay.
        controller.destroy();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void anUnmatchedNumberIsPlainAndAnsweringClosesOnlyAnIncomingCallsInfo() {
        // An outgoing call with no rule text, so the popup keeps the plain norm_num colour.
        InCallInfoService.showCallInfo(app, "01088887777", "", CallType.OUTGOING);
        ServiceController<InCallInfoService> controller = startRequestedInfoService();
        TextView tv = (TextView) overlays().get(0);
        assertEquals(app.getColor(R.color.norm_num), ((ColorDrawable) tv.getBackground()).getColor());

        // Going off hook does not stop the popup of an outgoing call.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertNull(shadowApp.getNextStoppedService());
        // Moves the main looper clock 50 s ahead, by which time the service has stopped itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertTrue("stops itself after 50 s", shadowOf(controller.get()).isStoppedBySelf());
        InCallInfoService.showIncomingCallInfo(app, "01088887777", null);
        ServiceController<InCallInfoService> incoming = startRequestedInfoService();
        // For the popup of an incoming call, going off hook is answering, and that stops the
        // service.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertNotNull(shadowApp.getNextStoppedService());
        // Both services are destroyed so their overlays do not remain.
        controller.destroy();
        incoming.destroy();
    }

    @Test
    public void aDialledNumberIsCheckedAndItsRuleShownInThePopup() {
        app.getBoxStore(app).boxFor(NetRule.class).put(new NetRule("01088886666", "推销电话", "", "0"));
        // A four-digit number starts no service.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "1234"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("too short", shadowApp.getNextStartedService());

        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "01088886666"));
        shadowOf(Looper.getMainLooper()).idle();
        // The full number starts OutGoingService and passes the number in the standard extra.
        Intent started = shadowApp.getNextStartedService();
        assertEquals(OutGoingService.class.getName(), started.getComponent().getClassName());
        assertEquals("01088886666", started.getStringExtra(Intent.EXTRA_PHONE_NUMBER));

        // Runs the handler directly on the test thread, which checks the number and then requests
        // the popup.
        Robolectric.buildService(OutGoingService.class, started).create().get().onHandleIntent(started);
        Intent popup = shadowApp.getNextStartedService();
        assertEquals(InCallInfoService.class.getName(), popup.getComponent().getClassName());
        // The popup request is marked OUTGOING and carries the net rule's text.
        assertEquals(CallType.OUTGOING, popup.getSerializableExtra("calltype"));
        assertTrue(popup.getStringExtra("blockedrule"), popup.getStringExtra("blockedrule").contains("推销电话"));
    }
}
