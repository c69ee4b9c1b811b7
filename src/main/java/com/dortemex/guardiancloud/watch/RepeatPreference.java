package com.dortemex.guardiancloud.watch;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * The repeat row of the alarm editor: shows the days an alarm rings on.
 */
public class RepeatPreference extends Preference {

	public RepeatPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDaysOfWeek(Alarm.DaysOfWeek dow) {
		setSummary(dow.toString(getContext()));
	}
}
