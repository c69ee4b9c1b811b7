// Stand-in for ShareSDK's entry point: hands out the platforms by name, one of each per process.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	public static synchronized Platform getPlatform(Context context, String name) {
		Platform p = platforms.get(name);
		if (p == null && Wechat.NAME.equals(name)) {
			p = new Wechat(context);
			platforms.put(name, p);
		}
		return p;
	}
}
