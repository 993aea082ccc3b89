/*
 * Drives the blocked-calls list screen under Robolectric. Stored blocked calls become rows;
 * tapping a row opens a bottom sheet that can trust the number, and the menu opens a sheet that
 * clears the list. The first start shows permission prompts and seeds default rules. The helpers
 * share one pattern: act on a view, then drain the main looper so posted work lands before the
 * assertions. choose finds a sheet item by menu id in the latest dialog, layout makes the
 * RecyclerView bind its rows, and trust waits for the toast from background work.
 */
package zhs.betale.ccCallBlockerN.ui.phone;

import org.junit.experimental.categories.Category;
import zhs.betale.ccCallBlockerN.NeedsStore;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.blocker.permission.PermissionUtils;
import io.objectbox.Box;
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;
import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.R;
import zhs.betale.ccCallBlockerN.liteorm.model.BlockedPhoneModel;
import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel;
import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel_;

@RunWith(RobolectricTestRunner.class)
@Category(NeedsStore.class)
public class MainScreenTest {

    @Test
    public void listShowsStoredCallsThenClearsAndTrustsANumber() throws Exception {
        CCApp app = (CCApp) RuntimeEnvironment.getApplication();
        Box<BlockedPhoneModel> calls = app.getBoxStore(app).boxFor(BlockedPhoneModel.class);
        // The arguments are number, matched rule and time; a row's second text line shows the
        // rule.
        calls.put(new BlockedPhoneModel("95011112", "950?????", 2000L));
        calls.put(new BlockedPhoneModel("95122223", "951?????", 1000L));

        BlockedPhoneListView view = Robolectric.buildActivity(BlockedPhoneListView.class).setup().get();
        RecyclerView list = view.recyclerView;
        // Without an explicit measure and layout the RecyclerView binds no children, and
        // getChildCount would stay 0.
        layout(list);
        assertEquals(2, list.getChildCount());
        assertEquals("95011112", text(list.getChildAt(0), R.id.Recy_item_text1));
        assertEquals("95122223", text(list.getChildAt(1), R.id.Recy_item_text1));
        assertEquals("951?????", text(list.getChildAt(1), R.id.Recy_item_text2));

        // Tapping a call and choosing "trust the number" stores one type-12 rule; a second time it exists.
        Box<RuleModel> rules = app.getBoxStore(app).boxFor(RuleModel.class);
        trust(list);
        assertEquals("成功添加规则", ShadowToast.getTextOfLatestToast());
        trust(list);
        assertEquals("已存在相同规则", ShadowToast.getTextOfLatestToast());
        // Two trusts leave one type-12 rule, so the second insert is refused rather than stored
        // again.
        assertEquals(1, rules.query().equal(RuleModel_.type, 12).build().count());

        // Menu "clear list" → sheet item "clear" empties the store and the list shows the empty text.
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        choose(R.id.bplv_item_clear);
        layout(list);
        assertEquals(0, calls.count());
        // The empty state is itself a single row whose first child holds the empty text, so the
        // count is 1, not 0.
        assertEquals(1, list.getChildCount());
        assertEquals(view.getString(R.string.rules_empty), ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void startPromptsAndSeedsTheDefaultRulesOnce() {
        CCApp app = (CCApp) RuntimeEnvironment.getApplication();
        // Granted permissions: the overlay request, then the default-dialer sheet.
        shadowOf(app).grantPermissions(PermissionUtils.getRequiredPermissions());
        BlockedPhoneListView view = Robolectric.buildActivity(BlockedPhoneListView.class).setup().get();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(view).getNextStartedActivity().getAction());
        // The item with this id on the second sheet leads on to the default-dialer request, which
        // is started from the app context rather than the activity.
        choose(R.id.bplv_item_clear);
        assertEquals(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER, shadowOf(app).getNextStartedActivity().getAction());

        // A permanently denied permission opens the app-settings dialog.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG);
        view.onRequestPermissionsResult(11052, new String[]{Manifest.permission.READ_CALL_LOG},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(AppSettingsDialogHolderActivity.class.getName(),
                shadowOf(view).getNextStartedActivity().getComponent().getClassName());

        // The rules 950/951/952????? are stored at the first start only.
        Robolectric.buildActivity(BlockedPhoneListView.class).setup();
        Box<RuleModel> rules = app.getBoxStore(app).boxFor(RuleModel.class);
        assertEquals(3, rules.query().equal(RuleModel_.type, 10).build().count());
    }

    private static void trust(RecyclerView list) throws InterruptedException {
        // Counting toasts before the tap makes the loop wait for a new toast rather than accept an
        // older one.
        int toasts = ShadowToast.shownToastCount();
        list.getChildAt(0).performClick();
        choose(R.id.bplv_item_del);
        // InsertRuleTask runs on the app executor and reports through the main looper.
        for (int i = 0; i < 300 && ShadowToast.shownToastCount() == toasts; i++) {
            // Polls at most 300 times 10 ms, about 3 s; on timeout it returns quietly and the
            // caller's toast assertion fails instead.
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void choose(int itemId) {
        // The latest dialog must be the bottom sheet; its grid adapter holds MenuItems, which are
        // matched by id rather than by position.
        Dialog sheet = ShadowDialog.getLatestDialog();
        GridView grid = sheet.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId) {
                grid.performItemClick(null, i, 0);
                // Drains the work the click posted before returning, so the next assertion sees
                // its effect.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no sheet item " + itemId);
    }

    private static void layout(RecyclerView list) {
        // Idling first applies adapter changes already posted to the main looper, before measuring
        // at a fixed 480 by 1600.
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
