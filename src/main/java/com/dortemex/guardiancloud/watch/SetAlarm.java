/*
 * Edits one stored alarm as a preference screen. onCreate loads the alarm whose id arrives in the
 * "alarm_id" extra into the enabled, hour and minute fields and into the type list. The time row
 * opens a TimePickerDialog, and its callback updates those fields. The save menu item writes them
 * back through Alarms.setAlarm and shows a toast with the time left. The type list's selected
 * value is parsed as an integer and used as the coded Alarm.DaysOfWeek, both for the time summary
 * and when saving, so every entry value must be numeric.
 */
package com.dortemex.guardiancloud.watch;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dortemex.guardiancloud.R;

/**
 * Manages each alarm
 */
public class SetAlarm extends PreferenceActivity
        implements TimePickerDialog.OnTimeSetListener {
    private static final String TAG = "SetAlarm";
    /**
     * Set true by onTimeSet even if the loaded alarm was off; it is saved and decides whether the
     * toast is shown.
     */
    private boolean mEnabled;
    private int mId;
    private int mHour;
    private int mMinutes;
    /**
     * Coded days of the loaded alarm; only used to preselect the type list, which then holds the
     * live value.
     */
    private int mType;

    private RepeatPreference mRepeatPref;
    private Preference mTimePref;
    private ListPreference mAlarmTypePref;
    private MenuItem mTestAlarmItem;

    private static final int MENU_REVET = Menu.FIRST;
    private static final int MENU_SAVE = Menu.FIRST + 1;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Done item saves and closes; leaving through the home button finishes without saving.
        menu.add(0, MENU_SAVE, 0, R.string.done).setEnabled(true)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case MENU_SAVE:
                Log.d(TAG, "option save menu");
                saveAlarm();
                // saveAlarm shows its toast with the application context, so the toast still
                // appears after finish().
                finish();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.watch_alarm_item_prefs);

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.holo_dark_pink));
        }
        final PreferenceScreen prefScreen = getPreferenceScreen();
        mTimePref = prefScreen.findPreference("time");
        mRepeatPref = (RepeatPreference) prefScreen.findPreference("setRepeat");

        Intent i = getIntent();
        // Defaults to 0 when no id is passed; Alarms.getAlarm then decides whether such an alarm
        // exists.
        mId = i.getIntExtra("alarm_id", 0);
        Log.d(TAG, "onCreate bundle extra is " + mId);

        Alarm alarm = Alarms.getAlarm(getContentResolver(), mId);
        // When no alarm is found the fields keep their defaults: disabled, 00:00 and type 0.
        if (alarm != null) {
            mEnabled = alarm.mEnabled;
            mHour = alarm.mHour;
            mMinutes = alarm.mMinutes;
            mType = alarm.mDaysOfWeek.getCoded();
            //make the repeatPref have the same value
            if (mRepeatPref != null) {
                mRepeatPref.setDaysOfWeek(alarm.mDaysOfWeek);
            }
        }

        if (mRepeatPref != null) {
            // The repeat preference gets the alarm's days and is then taken off the screen, so
            // days are chosen only through the type list.
            prefScreen.removePreference(mRepeatPref);
        }
        mAlarmTypePref = (ListPreference) prefScreen.findPreference("setType");
        // Preselects the entry whose value matches the coded days, e.g. mType 0 selects the entry
        // with value "0"; getEntry gives its label for the summary.
        mAlarmTypePref.setValue(String.valueOf(mType));
        mAlarmTypePref.setSummary(mAlarmTypePref.getEntry());

        Preference.OnPreferenceChangeListener onAlarmTypeChangeListener =
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference pref, Object newValue) {
                        // Setting the value before reading getEntry makes the summary show the
                        // newly chosen label rather than the previous one.
                        mAlarmTypePref.setValue((String) newValue);
                        mAlarmTypePref.setSummary(mAlarmTypePref.getEntry());
                        return true;
                    }
                };
        mAlarmTypePref.setOnPreferenceChangeListener(onAlarmTypeChangeListener);

        // Must run after the type list has a value, because updateTime parses that value with
        // Integer.valueOf.
        updateTime();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference == mTimePref) {
            // Seeds the picker with the current fields and the system 12/24-hour setting; the
            // chosen time comes back through onTimeSet.
            TimePickerDialog d = new TimePickerDialog(this, this,
                    mHour, mMinutes, DateFormat.is24HourFormat(this));
            d.show();
        }

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Called by the TimePickerDialog when the user hits the set button.
     */
    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        // Only the fields change here; nothing is stored until the save item is chosen.
        mHour = hour;
        mMinutes = minute;
        updateTime();
        // If the time has been changed, enable the alarm.
        mEnabled = true;
    }

    private void updateTime() {
        Log.d(TAG, "updateTime " + mId);
        // The summary combines the time and the days through Alarms.formatTime, with the days
        // rebuilt from the list's current value.
        mTimePref.setSummary(Alarms.formatTime(this, mHour, mMinutes,
                new Alarm.DaysOfWeek(Integer.valueOf(mAlarmTypePref.getValue()))));
    }

    /**
     * Writes the edited fields with vibrate on, an empty label and the alert "silent"; a toast
     * follows only for an enabled alarm.
     */
    private void saveAlarm() {
        // Save the fields.
        Alarms.setAlarm(this, mId, mEnabled, mHour, mMinutes,
                new Alarm.DaysOfWeek(Integer.valueOf(mAlarmTypePref.getValue())), true, "", "silent");

        if (mEnabled) {
            popAlarmSetToast(getApplicationContext(), mHour, mMinutes,
                    new Alarm.DaysOfWeek(Integer.valueOf(mAlarmTypePref.getValue())), mId);
        }
    }

    /**
     * Logs and stores an alarm from the given values; the toast is shown only when both enabled
     * and isAlarm are true.
     */
    private static void saveAlarm(Context context, int id, boolean enabled, int hour, int minutes,
                                  Alarm.DaysOfWeek daysOfWeek, boolean vibrate, String label, String alert,
                                  boolean isAlarm) {
        Log.d(TAG, "** saveAlarm " + id + " " + label + " " +
                enabled + " " + hour + " " + minutes + " vibe " +
                vibrate);
        Alarms.setAlarm(context, id, enabled, hour, minutes,
                daysOfWeek, vibrate, label, alert);

        if (enabled && isAlarm) {
            popAlarmSetToast(context, hour, minutes, daysOfWeek, 1);
        }
    }

    public static void popAlarmSetToast(Context context, int hour, int minute,
                                        Alarm.DaysOfWeek daysOfWeek, int id) {
        // The text is built once so the same string is both logged and shown for the long
        // duration.
        String toastText = formatToast(context, hour, minute, daysOfWeek, id);
        Log.d(TAG, "toast text: " + toastText);
        Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();
    }

    /**
     * Formats the time left until the alarm goes off as toast text.
     */
    static String formatToast(Context context, int hour, int minute, Alarm.DaysOfWeek daysOfWeek,
                              int id) {
        // calculateAlarm gives the next time the alarm fires for these days; delta is the number
        // of milliseconds from now until then.
        long alarm = Alarms.calculateAlarm(hour, minute, daysOfWeek).getTimeInMillis();
        long delta = alarm - System.currentTimeMillis();
        // Integer division drops the seconds. For example, a delta of 93,900,000 ms gives hours 26
        // and minutes 5, and the next lines turn that into days 1 and hours 2.
        long hours = delta / (1000 * 60 * 60);
        long minutes = delta / (1000 * 60) % 60;
        long days = hours / 24;
        hours = hours % 24;

        // Each part is empty when zero and uses the singular string when it is one.
        String daySeq = (days == 0) ? "" :
                (days == 1) ? context.getString(R.string.day) :
                        context.getString(R.string.days, Long.toString(days));

        String minSeq = (minutes == 0) ? "" :
                (minutes == 1) ? context.getString(R.string.minute) :
                        context.getString(R.string.minutes, Long.toString(minutes));

        String hourSeq = (hours == 0) ? "" :
                (hours == 1) ? context.getString(R.string.hour) :
                        context.getString(R.string.hours, Long.toString(hours));

        boolean dispDays = days > 0;
        boolean dispHour = hours > 0;
        boolean dispMinute = minutes > 0;

        // Bits 1, 2 and 4 mark which parts are present and pick one of eight formats; the example
        // above gives 1|2|4 = 7, and a delta under one minute gives index 0.
        int index = (dispDays ? 1 : 0) | (dispHour ? 2 : 0) | (dispMinute ? 4 : 0);

        String[] formats = context.getResources().getStringArray(R.array.alarm_set);

        // Every format receives all three parts in the order days, hours, minutes, including the
        // empty ones.
        return String.format(formats[index], daySeq, hourSeq, minSeq);
    }
}
