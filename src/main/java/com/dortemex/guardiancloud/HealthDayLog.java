/*
 * The app's log: static i/d/e with a tag, written through android.util.Log.
 */
package com.dortemex.guardiancloud;

import android.util.Log;

public class HealthDayLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
