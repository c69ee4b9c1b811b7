/*
 * Holds a permission name as a constant so code can refer to it without repeating the string.
 */
package com.dortemex.guardiancloud;

/**
 * Collection of references to Manifest-defined permissions.
 */
public final class Manifest {
	public static final class permission {
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
	}

}
