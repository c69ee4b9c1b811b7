// Stand-in for the Testin agent's Util: the network check and file reading the agent's cache needs.
package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.testin.agent.core.AgentContext;
import com.testin.agent.core.AgentLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class Util {

	public static boolean isWifiConnected() {
		if (AgentContext.context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) AgentContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** @return 文件全部内容 (UTF-8); 读不到时 null */
	public static String readFile(String filePath) {
		try {
			return new String(Files.readAllBytes(new File(filePath).toPath()), "UTF-8");
		} catch (IOException e) {
			AgentLog.logException(e);
			return null;
		}
	}
}
