package com.dortemex.guardiancloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.dortemex.guardiancloud.watch.Alarm;
import com.dortemex.guardiancloud.watch.Alarms;
import com.dortemex.guardiancloud.watch.SetAlarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** SET-21 and SET-25: the local screens nothing opens, run by their intents. */
@RunWith(RobolectricTestRunner.class)
public class LocalSettingsTest {

    private final Start.Driver app = new Start.Driver();

    /** SET-21: the heart-rate alarm range is kept with the larger value as upper, and summarised. */
    @Test
    public void heartRateRangeKeepsTheLargerValueAsUpper() {
        Util.setPrefKeyValue("warnning_sound_preference", ""); // silent chosen: no ringtone to look up
        app.launch(SettingPreferenceActivity.class, null);
        Preference hr = ((PreferenceActivity) app.current()).findPreference("heartbeat_range_preference");
        hr.getOnPreferenceClickListener().onPreferenceClick(hr);
        app.apply("select:upper_limit_sb=60");
        app.apply("select:lower_limit_sb=130");
        app.apply("tap:button1");
        assertEquals(130, Util.getPrefKeyValue("heartbeat_upper", 0));
        assertEquals(60, Util.getPrefKeyValue("heartbeat_lower", 0));
        assertTrue(hr.getSummary().toString().contains("130"));
    }

    /** SET-21: with no sound stored and no default notification sound, the screen still opens. */
    @Test
    public void opensWithNoSoundStoredOrDefault() {
        android.provider.Settings.System.putString(app.app().getContentResolver(), android.provider.Settings.System.NOTIFICATION_SOUND, null);
        app.launch(SettingPreferenceActivity.class, null);
        assertTrue(app.current() instanceof SettingPreferenceActivity);
    }

    /** SET-25: a time set and saved is stored as that alarm, enabled, with the "time left" toast. */
    @Test
    public void alarmSavedWithItsTime() {
        app.launch(SetAlarm.class, new Intent(app.app(), SetAlarm.class).putExtra("alarm_id", 5));
        SetAlarm screen = (SetAlarm) app.current();
        screen.onTimeSet(null, 7, 30);
        app.apply("menu:" + (android.view.Menu.FIRST + 1)); // 完成
        Alarm alarm = Alarms.getAlarm(app.app().getContentResolver(), 5);
        assertNotNull(alarm);
        assertTrue(alarm.mEnabled);
        assertEquals(7, alarm.mHour);
        assertEquals(30, alarm.mMinutes);
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
