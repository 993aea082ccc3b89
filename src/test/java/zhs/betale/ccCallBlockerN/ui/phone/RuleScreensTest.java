/*
 * Exercises the rule screens against the app's rule box. It covers the rules list with its add and
 * search flows, saving, refusing and removing in the rule editor, the offline-rules list opening
 * the editor, and the call-log picker adding a caller's number. save is the common end of most
 * flows: it opens the editor with a given intent, sets the type spinner and the text, taps OK and
 * asserts the editor finished. The editor finishes even when it refuses the input or reports a
 * duplicate. Spinner position 0 stores type 10 and position 1 stores type 12, as the assertions
 * read back.
 */
package zhs.betale.ccCallBlockerN.ui.phone;

import org.junit.experimental.categories.Category;
import zhs.betale.ccCallBlockerN.NeedsStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import io.objectbox.Box;
import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.R;
import zhs.betale.ccCallBlockerN.liteorm.model.NetRule;
import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel;
import zhs.betale.ccCallBlockerN.ui.AddressFormInbox;

@RunWith(RobolectricTestRunner.class)
@Category(NeedsStore.class)
public class RuleScreensTest {

    /**
     * Initialized per test instance, so each test reads the application and store of its own
     * Robolectric run.
     */
    private final CCApp app = (CCApp) RuntimeEnvironment.getApplication();
    private final Box<RuleModel> rules = app.getBoxStore(app).boxFor(RuleModel.class);

    @After
    public void closeStore() {
        // Closes the store the app holds once each test is done.
        app.boxStore.close();
    }

    /** Types text into the editor started by {@code intent}, picks a spinner position and taps OK. */
    private PhoneEditRules save(Intent intent, String text, int position) {
        PhoneEditRules editor = Robolectric.buildActivity(PhoneEditRules.class, intent).setup().get();
        ((Spinner) editor.findViewById(R.id.spinRuleType)).setSelection(position);
        ((EditText) editor.findViewById(R.id.inputTxtKeyWord)).setText(text);
        editor.findViewById(R.id.edit_btn_ok).performClick();
        assertTrue(editor.isFinishing());
        return editor;
    }

    private Intent tapRow(PhoneRulesListView list, int position) {
        // The click listener gets a null view, with the position used as both position and id;
        // whatever the tap starts is returned, here the editor.
        list.listView.performItemClick(null, position, position);
        return shadowOf(list).getNextStartedActivity();
    }

    private Intent search(PhoneRulesListView list, String text) {
        list.findViewById(R.id.btn_search_rule).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the search started nothing, which is how an unknown rule shows.
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void addEditAndEmptySaveThroughTheRulesList() {
        ActivityController<PhoneRulesListView> controller = Robolectric.buildActivity(PhoneRulesListView.class).setup();
        PhoneRulesListView list = controller.get();
        assertEquals(0, list.listView.getAdapter().getCount());

        // Add button -> bottom sheet -> "manually" -> editor in mode 0.
        list.findViewById(R.id.btn_add_rule).performClick();
        GridView sheet = ShadowDialog.getLatestDialog().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        // Index 1 of the sheet's grid is the manual entry, and the editor intent it starts carries
        // Mode 0 for adding.
        sheet.performItemClick(null, 1, sheet.getAdapter().getItemId(1));
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(0, add.getIntExtra("Mode", -1));
        save(add, "138****", 0);

        List<RuleModel> stored = rules.getAll();
        assertEquals(1, stored.size());
        assertEquals("138****", stored.get(0).getRule());
        assertEquals(10, stored.get(0).getType());
        // The rules-changed event has already refreshed the open list.
        TextView row = (TextView) list.listView.getAdapter().getView(0, null, list.listView)
                .findViewById(R.id.list_item_text1);
        assertEquals("138****", row.getText().toString());

        // Tapping the row edits the same stored row.
        long id = stored.get(0).getId();
        // The dash is dropped on save, so "139-****" becomes "139****", and the unchanged id shows
        // the row was updated rather than a new row added.
        save(tapRow(list, 0), "139-****", 0);
        stored = rules.getAll();
        assertEquals(1, stored.size());
        assertEquals(id, stored.get(0).getId());
        assertEquals("139****", stored.get(0).getRule());

        // Search: an unknown text toasts, the stored one opens the editor; saving it empty removes it.
        assertNull(search(list, "137****"));
        assertEquals("找不到规则", ShadowToast.getTextOfLatestToast());
        // Saving empty text on an opened row deletes that row.
        save(search(list, "139****"), "", 0);
        assertEquals(0, rules.count());
        // Pausing and resuming reloads the list, which must then be empty.
        controller.pause().resume();
        assertEquals(0, list.listView.getAdapter().getCount());
    }

    @Test
    public void editorRefusesUnknownAreasAndReportsDuplicates() {
        Intent add = new Intent(app, PhoneEditRules.class).putExtra("Mode", 0);
        // Area mode refuses an unknown name with a toast and stores nothing, though the editor
        // still finishes.
        save(add, "火星省", 2);
        assertEquals("归属地没找到，请参考帮助的名称", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rules.count());
        save(add, "广东省 ", 2);
        // The trailing space and the final 省 are dropped, so only the shorter area name is stored.
        assertEquals("广东", rules.getAll().get(0).getRule());

        save(add, "138****", 0);
        save(add, "138****", 0);
        assertEquals("已存在相同规则", ShadowToast.getTextOfLatestToast());
        // Two rules remain, the area and one copy of 138****; the second save only toasts.
        assertEquals(2, rules.count());
    }

    @Test
    public void editorWithoutAUserRowAddsAndRemovesNothing() {
        rules.put(new RuleModel("138****", 10));
        rules.put(new RuleModel("10086", 10));
        // An empty input in add mode has no row to remove.
        save(new Intent(app, PhoneEditRules.class).putExtra("Mode", 0), "- -", 0);
        assertEquals(2, rules.count());

        // An offline rule opens the editor as a trusted number with no row of the user's rules.
        app.getBoxStore(app).boxFor(NetRule.class).put(new NetRule("95187*", "客服", "", "0"));
        NetRulesListView netRules = Robolectric.buildActivity(NetRulesListView.class).setup().get();
        // Row 0 is the single offline rule; the intent it starts is reused below for both the
        // delete and the save.
        netRules.listView.performItemClick(null, 0, 0);
        Intent edit = shadowOf(netRules).getNextStartedActivity();
        PhoneEditRules editor = Robolectric.buildActivity(PhoneEditRules.class, edit).setup().get();
        // Delete with no matching user row finishes without touching the two stored rules.
        editor.findViewById(R.id.edit_btn_del).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(2, rules.count());
        // Saving the offline rule at spinner position 1 appends it as a type-12 rule after the
        // existing two, in id order.
        save(edit, "95187*", 1);
        List<RuleModel> stored = rules.getAll();
        assertEquals(3, stored.size());
        assertEquals("138****", stored.get(0).getRule());
        assertEquals("10086", stored.get(1).getRule());
        assertEquals("95187*", stored.get(2).getRule());
        assertEquals(12, stored.get(2).getType());
    }

    /** The call log holding one call from +86 138-0013-8000. */
    public static class CallLogProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns come from the caller's projection, so the query must ask for exactly five
            // columns in this row's order or addRow throws; selection and order are ignored, and
            // the same single row always comes back.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1, "+86 138-0013-8000", "Zhang", 1, 1500000000000L});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void tappingACallLogEntryAddsItsNumber() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.ANSWER_PHONE_CALLS);
        // Registered under the call_log authority, so the inbox's call-log queries reach this
        // provider.
        Robolectric.buildContentProvider(CallLogProvider.class).create("call_log");
        AddressFormInbox inbox = Robolectric.buildActivity(AddressFormInbox.class).setup().get();
        ListView calls = inbox.getListView();
        assertEquals(1, calls.getAdapter().getCount());
        // Each row shows the number and, below it, the caller's name.
        TextView name = calls.getAdapter().getView(0, null, calls).findViewById(android.R.id.text2);
        assertEquals("Zhang", name.getText().toString());

        // Position 0 with id 1, the first value of the provider's row.
        calls.performItemClick(null, 0, 1);
        // AddRuleTask runs on the app executor and posts its callback to the main looper.
        for (int i = 0; i < 500 && !inbox.isFinishing(); i++) {
            // Waits at most 500 times 10 ms, about 5 s, for the screen to finish.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(inbox.isFinishing());
        assertEquals("成功添加规则", ShadowToast.getTextOfLatestToast());
        List<RuleModel> stored = rules.getAll();
        assertEquals(1, stored.size());
        // "+86 138-0013-8000" is stored as 13800138000, with the country code, spaces and dashes
        // stripped.
        assertEquals("13800138000", stored.get(0).getRule());
        assertEquals(10, stored.get(0).getType());
    }
}
