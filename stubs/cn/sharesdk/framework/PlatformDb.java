// Stand-in for ShareSDK's PlatformDb: what a platform keeps of the signed-in user (token, user id).
package cn.sharesdk.framework;

import org.json.JSONObject;

import java.util.HashMap;

public class PlatformDb {

	final HashMap<String, Object> data = new HashMap<String, Object>();

	public String getToken() {
		return (String) data.get("token");
	}

	public String getUserId() {
		return (String) data.get("userID");
	}

	/** @return 全部数据 (JSON) */
	public String exportData() {
		return new JSONObject(data).toString();
	}
}
