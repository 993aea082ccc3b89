package zhs.betale.ccCallBlockerN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zhs.betale.ccCallBlockerN.ui.phone.BlockedPhoneListView;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    @Test
    public void appStartsAndTheLauncherScreenShows() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(BlockedPhoneListView.class.getName(), launch.getComponent().getClassName());

        BlockedPhoneListView view = Robolectric.buildActivity(BlockedPhoneListView.class, launch).setup().get();
        assertNotNull(view.findViewById(R.id.bprv_recy));
        assertEquals(view.getString(R.string.title_BlockedPhoneListView), view.getTitle().toString());
        // The main screen starts the call-state service.
        assertEquals(app.blocker.BlockerService.class.getName(),
                shadowOf(view).getNextStartedService().getComponent().getClassName());
    }
}
