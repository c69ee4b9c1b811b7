// Stand-in for the Testin agent's AgentContext: what Bugout.init recorded and the report settings.
package com.testin.agent.core;

import android.content.Context;

public class AgentContext {

	public static Context context;

	public static String appKey;

	public static String channel;

	/** 不看设置, 强制上报 */
	public static boolean forceReport = false;

	public static Settings settings = new Settings();

	public static class Settings {

		private boolean reportOnBack = true;

		private boolean reportOnlyWifi = false;

		public boolean isReportOnBack() {
			return reportOnBack;
		}

		public boolean isReportOnlyWifi() {
			return reportOnlyWifi;
		}
	}
}
