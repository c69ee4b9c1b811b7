/*
 * Input and device checks: whether external storage is mounted, and whether a string has the
 * form of a national ID number (15 digits, or 17 digits and a digit or X).
 */
package com.dortemex.guardiancloud.util;

import android.os.Environment;

public class CheckUtil {

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isCarId(String id) {
		return id != null && id.matches("\\d{15}|\\d{17}[\\dXx]");
	}
}
