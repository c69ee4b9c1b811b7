/*
 * The application: holds the process-wide instance, the logged-in session (token, uid) restored
 * from the preferences, the request envelopes for the app server and the mall, and the stack of
 * open activities that AppExit closes.
 */
package com.dortemex.guardiancloud;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.healthdb.HealthControl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HealthDayApplication extends Application {

	private static HealthDayApplication sInstance;

	// 登录返回的会话，LoginActivity/RegisterActivity 登录成功时更新
	public static String token;
	public static int uid;

	private static int sSeqnum = 0;

	private final List<Activity> mActivityList = new LinkedList<Activity>();

	public static HealthDayApplication getInstance() {
		return sInstance;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Set before the providers and onCreate run; the services read it in static initialisers.
		sInstance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		HealthControl.initialize(this);
		token = Util.getPrefKeyValue("use_token", "");
		uid = Util.getPrefKeyValue("use_uid", 0);
		String ip = Util.getPrefKeyValue("use_ip", null);
		if (ip != null && ip.length() > 0) {
			Util.URI_APP_SERVER = "http://" + ip + ":8089/cgi-bin/appproxy.cgi";
			Util.URI_FILE_SERVER = "http://" + ip + "/cgi-bin/putfile.cgi";
		}
	}

	/**
	 * The app-server request envelope; callers add "body". The user is named as the file server
	 * names it (type=1&id=uid&token=...): "user" = uid, "utype" = 1 (the app), and the session
	 * token under "token".
	 */
	public static JSONObject getBaseJson(int cmd) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("cmd", cmd);
		json.put("seqnum", nextSeqnum());
		json.put("user", uid);
		json.put("utype", Constants.AppType.SHY);
		json.put("token", token);
		return json;
	}

	/**
	 * The mall envelope: the app-server envelope plus "username", the account's phone (pref
	 * userid), which the PHP services key their users on.
	 */
	public static JSONObject getMallBaseJson(int cmd) throws JSONException {
		JSONObject json = getBaseJson(cmd);
		json.put("username", Util.getPrefKeyValue("userid", null));
		return json;
	}

	private static synchronized int nextSeqnum() {
		return ++sSeqnum;
	}

	public void addActivity(Activity activity) {
		mActivityList.add(activity);
	}

	/** Called from the activities' onDestroy: takes the activity off the stack. */
	public void finishActivity(Activity activity) {
		mActivityList.remove(activity);
	}

	/** Finishes every open activity; on logout also forgets the logged-in account. */
	public void AppExit(boolean logout) {
		for (Activity activity : new ArrayList<Activity>(mActivityList)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		mActivityList.clear();
		if (logout) {
			Util.setPrefKeyValue("userid", (String) null);
			Util.setPrefKeyValue("providerType", (String) null);
		}
	}
}
