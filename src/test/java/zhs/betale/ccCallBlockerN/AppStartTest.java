/*
 * Checks the app's start. CCApp's onCreate has opened the ObjectBox store, and a query on rule
 * text and type picks one of two rules that share their text. The launch intent resolves to
 * BlockedPhoneListView, whose setup shows the list view and the title and starts BlockerService.
 * The visible texts of that screen are then collected and printed to standard output.
 */
package zhs.betale.ccCallBlockerN;

import org.junit.experimental.categories.Category;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;
import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel;
import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel_;
import zhs.betale.ccCallBlockerN.ui.phone.BlockedPhoneListView;

/** The app's start: the application opens its store, then the launcher screen shows (and is printed). */
@RunWith(RobolectricTestRunner.class)
@Category(NeedsStore.class)
public class AppStartTest {

    @Test
    public void appStartsWithItsStoreAndFindsAStoredRule() {
        CCApp app = (CCApp) RuntimeEnvironment.getApplication();
        // The field is read directly, before getBoxStore is called, so a non-null value shows
        // onCreate opened the store.
        assertNotNull("onCreate opens the store", app.boxStore);

        Box<RuleModel> rules = app.getBoxStore(app).boxFor(RuleModel.class);
        // Both rules have the same text, with types 10 and 12, so only the type condition can pick
        // one.
        rules.put(new RuleModel("138****", 10));
        rules.put(new RuleModel("138****", 12));

        List<RuleModel> found = rules.query().equal(RuleModel_.rule, "138****", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .and().equal(RuleModel_.type, 10).build().find();
        assertEquals(1, found.size());
        assertEquals(10, found.get(0).getType());
    }

    @Test
    public void launcherScreenShows() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest's launcher entry must name this activity.
        assertEquals(BlockedPhoneListView.class.getName(), launch.getComponent().getClassName());

        BlockedPhoneListView screen = Robolectric.buildActivity(BlockedPhoneListView.class, launch).setup().get();
        assertNotNull(screen.findViewById(R.id.bprv_recy));
        assertEquals(screen.getString(R.string.title_BlockedPhoneListView), screen.getTitle().toString());
        // The main screen starts the call-state service.
        assertEquals(app.blocker.BlockerService.class.getName(),
                shadowOf(screen).getNextStartedService().getComponent().getClassName());

        StringBuilder shown = new StringBuilder("Screen: " + screen.getTitle() + "\n");
        printTexts(screen.getWindow().getDecorView(), shown);
        System.out.println(shown);
    }

    /**
     * Walks the views depth first in child order. A view that is not VISIBLE is skipped along with
     * all of its children. Each TextView, subclasses included, with non-empty text adds a line
     * indented by two spaces.
     */
    private static void printTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
