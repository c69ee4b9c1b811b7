/*
 * Reacts to connectivity broadcasts. It first notifies the current HealthDayService instance, if
 * there is one. It then starts PushService when an active network is available and connected, and
 * stops it otherwise.
 */
package com.dortemex.guardiancloud.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.push.PushService;

/**
 * 监听网络连接状态变化的Receiver.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	private static final String TAG = "ConnectionChangeReceiver";
	
	private boolean DEBUG = true;
	
    @Override
    public void onReceive(Context context, Intent intent) {
        if(DEBUG) {
            HealthDayLog.i(TAG, "onReceive start");
        }
        onConnectionChange();

        // Any exception here is logged and not rethrown, so the broadcast never fails. PushService is then left
        // in whatever state it was already in.
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager.getActiveNetworkInfo() != null && manager.getActiveNetworkInfo().isAvailable()
                    && manager.getActiveNetworkInfo().isConnected()) {

                context.startService(new Intent(context, PushService.class));
            } else {

                context.stopService(new Intent(context, PushService.class));
            }
        } catch (Exception e) {
            HealthDayLog.e(TAG, "failed to update PushService on connection change", e);
        }
    }

    void onConnectionChange() {
    	HealthDayService ds = HealthDayService.getInstance();
    	// The null check skips the notification when no service instance is available.
    	if(ds != null) {
    		ds.onConnectionChange();
    	}
    }
    
}
