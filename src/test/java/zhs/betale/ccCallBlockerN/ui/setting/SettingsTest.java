/*
 * Tests the settings screens and the file picker they use. Every activity opened through open() is
 * recorded in opened so the @After hook can pause, stop and destroy it, and idle() drains the main
 * looper after clicks that post work. The time test reads and writes the default preferences that
 * hold the window times. The export test runs AsyncTask work on the calling thread and writes
 * rules to a JSON file, then picks that file in FileSelection and hands the picker's result back
 * to AdvancedSettings by hand.
 */
package zhs.betale.ccCallBlockerN.ui.setting;

import org.junit.experimental.categories.Category;
import zhs.betale.ccCallBlockerN.NeedsStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.objectbox.Box;
import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel;
import zhs.betale.ccCallBlockerN.util.filesutils.FileSelection;

@RunWith(RobolectricTestRunner.class)
@Category(NeedsStore.class)
public class SettingsTest {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        // Teardown follows the lifecycle order; a controller built directly, like the picker in
        // the export test, is added to the list so it is closed too.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsOpensWithStoredTimesAndPickingStartTimeStoresIt() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit() writes before the screen reads the times for its summaries.
        sp.edit().putInt("startTimeHour", 22).putInt("startTimeMin", 5).putInt("endTimeHour", 6).putInt("endTimeMin", 30).commit();

        Settings settings = open(Settings.class, null);
        // Hours and minutes are each shown with two digits, as in 22:05 and 06:30.
        assertEquals("22:05", settings.findPreference("starttime").getSummary().toString());
        assertEquals("06:30", settings.findPreference("endtime").getSummary().toString());
        assertTrue(settings.findPreference("update_netrules").getSummary().toString().startsWith("0 "));

        // The click opens a TimePickerDialog as the latest dialog, and its positive button hands
        // the picked time to the screen.
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("starttime"));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(7, sp.getInt("startTimeHour", -1));
        assertEquals(3, sp.getInt("startTimeMin", -1));
        // Only the start summary changes; the end time stays 06:30.
        assertEquals("07:03", settings.findPreference("starttime").getSummary().toString());
        assertEquals("06:30", settings.findPreference("endtime").getSummary().toString());
    }

    @Test
    public void exportThenImportOfAPickedFileGivesTheSameRules() throws Exception {
        CCApp app = (CCApp) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // AsyncTask background work now runs on the calling thread, so only the results posted to
        // the main looper need idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Box<RuleModel> rules = app.getBoxStore(app).boxFor(RuleModel.class);
        rules.put(new RuleModel("138****", 10));
        rules.put(new RuleModel("广东", 14));

        AdvancedSettings advanced = open(AdvancedSettings.class, null);
        assertFalse(advanced.isFinishing());
        advanced.onPreferenceTreeClick(advanced.getPreferenceScreen(), advanced.findPreference("ex_import_btn_export"));
        // The export path is read from the screen's text field; the file is checked only after the
        // positive button and idle().
        String exportPath = advanced.editText.getText().toString();
        // The name is eight digits, a dash, six digits and .json.
        assertTrue(exportPath, exportPath.matches(".*/\\d{8}-\\d{6}\\.json"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new File(exportPath).isFile());

        rules.removeAll();
        // A different rule set before the import shows whether import replaces or merges:
        // afterwards only the two exported rules remain, so 999 is gone.
        rules.put(new RuleModel("999", 12));

        advanced.onPreferenceTreeClick(advanced.getPreferenceScreen(), advanced.findPreference("ex_import_btn_import"));
        // Import starts FileSelection for a result instead of reading a path itself.
        ShadowActivity.IntentForResult request = shadowOf(advanced).getNextStartedActivityForResult();
        assertEquals(FileSelection.class.getName(), request.intent.getComponent().getClassName());

        // The picker opens on the storage folder; the exported file is the only entry after "../".
        ActivityController<FileSelection> picker = Robolectric.buildActivity(FileSelection.class, request.intent).setup();
        // Tracked in opened so that teardown destroys the picker too.
        opened.add(picker);
        FileSelection selection = picker.get();
        ListView list = selection.getListView();
        assertEquals(new File(exportPath).getParent(), selection.getTitle().toString());
        // Entry 0 is "../" and entry 1 is the exported file.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        selection.selectButton.performClick();
        assertTrue(selection.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
        Intent result = shadowOf(selection).getResultIntent();
        assertEquals(exportPath, result.getStringExtra("RESULT_PATH"));

        // Robolectric does not carry the picker's result back on its own; receiveResult delivers
        // it to the settings screen.
        shadowOf(advanced).receiveResult(request.intent, Activity.RESULT_OK, result);
        idle();

        List<RuleModel> restored = rules.getAll();
        assertEquals(2, restored.size());
        assertEquals("138****", restored.get(0).getRule());
        assertEquals(10, restored.get(0).getType());
        assertEquals("广东", restored.get(1).getRule());
        assertEquals(14, restored.get(1).getType());

        // An empty file imports nothing and keeps the stored rules.
        File empty = new File(new File(exportPath).getParent(), "empty.json");
        // createNewFile returns false when the file already exists, so the assertion also checks
        // that a fresh file was made.
        assertTrue(empty.createNewFile());
        shadowOf(advanced).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", empty.getPath()));
        idle();
        // Still 2, because a zero-byte file changes nothing.
        assertEquals(2, rules.count());
    }

    @Test
    public void fileSelectionReturnsNothingUntilAFileIsPickedAndOpensTappedFolders() {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pick");
        File sub = new File(root, "sub");
        assertTrue(sub.mkdirs());

        FileSelection selection = open(FileSelection.class,
                new Intent(RuntimeEnvironment.getApplication(), FileSelection.class).putExtra("START_PATH", root.getPath()));
        // No file chosen yet: the select click is ignored.
        selection.selectButton.performClick();
        assertFalse(selection.isFinishing());

        // Position 0 is "../", so position 1 is the sub folder; tapping it opens the folder and
        // the title becomes its path.
        shadowOf(selection.getListView()).performItemClick(1);
        idle();
        assertEquals(sub.getPath(), selection.getTitle().toString());
    }
}
