/*
 * Detects repeated taps with one shared timestamp: isDoubleClick reports true when called within
 * 800 ms of its previous call.
 */
package com.dortemex.guardiancloud;

public class NoDoubleClickUtils {
	private static long lastClickTime;
	private final static int SPACE_TIME = 800;

	/**
	 * Resetting to 0 makes the next isDoubleClick return false.
	 */
	public static void initLastClickTime() {
		lastClickTime = 0;
	}
	
	/**
	 * Synchronized because lastClickTime is shared static state. The timestamp is updated even
	 * when true is returned, so taps 500 ms apart all count as doubles, while a gap over 800 ms
	 * returns false.
	 */
	public synchronized static boolean isDoubleClick() {
		long currentTime = System.currentTimeMillis();
		boolean isAllowClick;
		if (currentTime - lastClickTime > SPACE_TIME) {
			isAllowClick = false;
		} else {
			isAllowClick = true;
		}
		lastClickTime = currentTime;
		return isAllowClick;
	}
}
