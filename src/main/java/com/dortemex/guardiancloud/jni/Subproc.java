/*
 * Stands in for the native watchdog library (a child process that restarts the service), which
 * cannot load here. HealthDayService calls create only when SDK_INT < 20; it does nothing.
 */
package com.dortemex.guardiancloud.jni;

import android.content.Context;

public class Subproc {

	public static void create(Context context, Class<?> watchDog) {
	}
}
