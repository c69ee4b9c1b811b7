/*
 * Registered at runtime for CONNECTIVITY_ACTION (activity.BaseActivity); posts the network state
 * as EventCenter("netState", 1 connected / 0 none) on the EventBus.
 */
package com.dortemex.guardiancloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.bean.EventCenter;
import com.dortemex.guardiancloud.util.EventBusUtil;

public class NetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		EventBusUtil.post(new EventCenter(Util.isNetWorkConnect(context) ? 1 : 0, "netState"));
	}
}
