/*
 * Stands in for the native watchdog's class, named only as the class literal HealthDayService
 * passes to Subproc.create.
 */
package com.dortemex.guardiancloud.jni;

public class WatchDog {
}
