package com.dortemex.guardiancloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** SET-22: the SMS settings screen shows its preference screen under an action bar; "up" closes it. */
@RunWith(RobolectricTestRunner.class)
public class SmsSettingActivityTest {

    @Test
    public void showsPreferencesAndUpCloses() { // SET-22
        ActivityController<SmsSettingActivity> controller =
                Robolectric.buildActivity(SmsSettingActivity.class).setup();
        SmsSettingActivity activity = controller.get();
        assertNotNull(activity.getPreferenceScreen());
        assertNotNull(activity.getActionBar());

        MenuItem up = new RoboMenuItem(android.R.id.home);
        assertTrue(activity.onOptionsItemSelected(up));
        assertTrue(activity.isFinishing());
    }

    /** Ids that PushService holds as numbers through the library R classes name the app's own resources. */
    @Test
    public void pinnedLibraryIdsResolveToAppResources() {
        SmsSettingActivity activity = Robolectric.buildActivity(SmsSettingActivity.class).get();
        assertEquals(activity.getString(R.string.app_name), activity.getString(com.callevex.ui.R.string.app_name));
        assertEquals(R.drawable.ic_launcher, io.agora.core.R.drawable.ic_launcher);
        assertNotNull(activity.getResources().getDrawable(io.agora.core.R.drawable.ic_launcher));
    }
}
