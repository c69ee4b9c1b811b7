package com.dortemex.guardiancloud.watch;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.healthdb.HealthSettings;

import java.util.Calendar;

/**
 * Stores the phone's local alarms in the todolist table (did 0, the row id is the alarm id) and
 * works out when an alarm rings next.
 */
public class Alarms {

	public static Alarm getAlarm(ContentResolver resolver, int id) {
		Cursor c = resolver.query(ContentUris.withAppendedId(HealthSettings.Todo.CONTENT_URI, id),
				HealthSettings.Todo.TODO_QUERY_COLUMNS, null, null, null);
		if (c == null)
			return null;
		try {
			return c.moveToFirst() ? new Alarm(c) : null;
		} finally {
			c.close();
		}
	}

	/** Time and days as shown in the alarm's summary. */
	public static String formatTime(Context context, int hour, int minute, Alarm.DaysOfWeek daysOfWeek) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		String time = Util.format24HourTime(context, c, "HH:mm");
		String days = daysOfWeek.toString(context);
		return days.length() == 0 ? time : time + " " + days;
	}

	/** Writes the alarm with this id, adding it if there is none yet. */
	public static void setAlarm(Context context, int id, boolean enabled, int hour, int minutes,
			Alarm.DaysOfWeek daysOfWeek, boolean vibrate, String message, String alert) {
		ContentValues values = new ContentValues();
		values.put("enabled", enabled ? 1 : 0);
		values.put("hour", hour);
		values.put("minutes", minutes);
		values.put("daysofweek", daysOfWeek.getCoded());
		values.put("date", calculateAlarm(hour, minutes, daysOfWeek).getTimeInMillis());
		values.put("vibrate", vibrate ? 1 : 0);
		values.put("message", message);
		values.put("alert", alert);
		ContentResolver resolver = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(HealthSettings.Todo.CONTENT_URI, id);
		if (resolver.update(uri, values, null, null) == 0) {
			values.put("_id", id);
			values.put("did", 0);
			resolver.insert(HealthSettings.Todo.CONTENT_URI, values);
		}
	}

	/** The next time the alarm rings: today or a later ring day, never in the past. */
	public static Calendar calculateAlarm(int hour, int minute, Alarm.DaysOfWeek daysOfWeek) {
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (c.getTimeInMillis() <= now)
			c.add(Calendar.DAY_OF_YEAR, 1);
		int addDays = daysOfWeek.getNextAlarm(c);
		if (addDays > 0)
			c.add(Calendar.DAY_OF_YEAR, addDays);
		return c;
	}
}
