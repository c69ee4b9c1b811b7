package com.dortemex.guardiancloud.watch;

import android.content.Context;
import android.database.Cursor;

import com.dortemex.guardiancloud.R;

import java.util.Calendar;

/**
 * A local alarm of the phone (a row of the todolist table without a watch, did 0): on/off, time of
 * day and the days it repeats on.
 */
public class Alarm {
	public boolean mEnabled;
	public int mHour;
	public int mMinutes;
	public DaysOfWeek mDaysOfWeek;

	public Alarm(Cursor c) {
		mEnabled = c.getInt(c.getColumnIndex("enabled")) == 1;
		mHour = c.getInt(c.getColumnIndex("hour"));
		mMinutes = c.getInt(c.getColumnIndex("minutes"));
		mDaysOfWeek = new DaysOfWeek(c.getInt(c.getColumnIndex("daysofweek")));
	}

	/**
	 * Days of the week as bits: bit 0 Monday ... bit 6 Sunday; 0 rings once.
	 */
	public static final class DaysOfWeek {
		private final int mDays;

		public DaysOfWeek(int days) {
			mDays = days;
		}

		public int getCoded() {
			return mDays;
		}

		/** Whether the alarm rings on day (Calendar.MONDAY ... Calendar.SUNDAY). */
		public boolean isSet(int day) {
			int bit = (day + 5) % 7; // Monday 0 ... Sunday 6
			return (mDays & (1 << bit)) != 0;
		}

		/** Days until the next ring day, counting from c's day (0 if c's day is one). */
		public int getNextAlarm(Calendar c) {
			if (mDays == 0)
				return -1;
			int today = c.get(Calendar.DAY_OF_WEEK);
			for (int i = 0; i < 7; i++) {
				if (isSet((today - 1 + i) % 7 + 1))
					return i;
			}
			return -1;
		}

		public String toString(Context context) {
			if (mDays == 0)
				return "";
			if (mDays == 0x7f)
				return context.getString(R.string.every_day);
			String[] names = context.getResources().getStringArray(R.array.alarm_day_names);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 7; i++) {
				if ((mDays & (1 << i)) != 0) {
					if (sb.length() > 0)
						sb.append(' ');
					sb.append(names[i]);
				}
			}
			return sb.toString();
		}
	}
}
