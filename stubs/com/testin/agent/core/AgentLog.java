// Stand-in for the Testin agent's AgentLog: writes the agent's own failures to the Android log.
package com.testin.agent.core;

import android.util.Log;

public class AgentLog {

	private static final String TAG = "TestinAgent";

	public static void logException(Throwable t) {
		Log.e(TAG, String.valueOf(t.getMessage()), t);
	}
}
