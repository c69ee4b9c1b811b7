// Stand-in for the Testin crash agent's entry point (Bugout): records the app's context, key and channel for
// the agent's reports; it installs no crash handler.
package com.testin.agent;

import android.content.Context;

import com.testin.agent.core.AgentContext;
import com.testin.agent.report.AgentConstants;

public class Bugout {

	public static void init(Context context, String appKey, String channel) {
		AgentContext.context = context.getApplicationContext();
		AgentContext.appKey = appKey;
		AgentContext.channel = channel;
		AgentConstants.rootDir = context.getFilesDir().getPath();
	}
}
