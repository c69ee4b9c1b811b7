/*
 * Base class for settings screens. While the activity exists, a receiver listens for the
 * "HEALTH_CURRENT_WSETTINGS_ACTION" broadcast, and each one it gets calls updateWSetting. That
 * method is empty here, so subclasses override it to refresh their view.
 */
package com.dortemex.guardiancloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class BaseSettingsActivity extends Activity {
    private static final String TAG = "BaseSettingsActivity";
	MyReceiver myReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayApplication.getInstance().addActivity(this);
		HealthDayLog.i(TAG, "onCreate ======>");
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("HEALTH_CURRENT_WSETTINGS_ACTION");
        registerReceiver(myReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here matches the registration in onCreate, so the receiver does not
		// outlive the activity.
		unregisterReceiver(myReceiver);
		HealthDayApplication.getInstance().finishActivity(this);
	}
		
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("HEALTH_CURRENT_WSETTINGS_ACTION".equals(intent.getAction())) {
				HealthDayLog.i(TAG, "currentWSettings change ======>");
				updateWSetting();
			}
		}
	}

	/**
	 * Empty hook that the receiver calls on each settings-change broadcast; subclasses override it
	 * to reload their settings.
	 */
	public void updateWSetting() {
		
	}
}
