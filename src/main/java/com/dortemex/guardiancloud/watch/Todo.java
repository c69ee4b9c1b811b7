package com.dortemex.guardiancloud.watch;

/**
 * A reminder of the watch; only held in lists (HealthDayService, TodoEditActivity).
 */
public class Todo {
}
