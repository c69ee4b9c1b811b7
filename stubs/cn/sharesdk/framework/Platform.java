// Stand-in for ShareSDK's Platform: a sign-in platform. showUser signs the user in on its own thread (a new
// token and user id the first time, kept for the process) and answers the listener; signing in through
// the client (SSO, which the app leaves on) needs the client installed, else the listener gets an error.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {

	public static final int ACTION_USER_INFOR = 8;

	protected final Context context;

	private final PlatformDb db = new PlatformDb();

	private PlatformActionListener listener;

	protected Platform(Context context) {
		this.context = context.getApplicationContext();
	}

	public abstract boolean isClientValid();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disabled) {
	}

	public PlatformDb getDb() {
		return db;
	}

	public void showUser(String account) {
		new Thread() {
			public void run() {
				if (!isClientValid()) {
					if (listener != null) {
						listener.onError(Platform.this, ACTION_USER_INFOR, new Throwable("客户端未安装"));
					}
					return;
				}
				synchronized (db) {
					if (db.getToken() == null) {
						db.data.put("userID", UUID.randomUUID().toString().replace("-", ""));
						db.data.put("token", UUID.randomUUID().toString());
					}
				}
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>(db.data));
				}
			}
		}.start();
	}
}
