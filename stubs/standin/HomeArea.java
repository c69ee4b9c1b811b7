/*
 * Backend stand-in for the home area: the unread-order check (envoyorderisreadnum.php) and the app's
 * releases (editionupdate.php and the APK file); the service-record badge (cmd 127) is EnvoyArea's.
 * The maker, who has no client here, publishes a release on the stand-in-only path
 * /standin/release {code (version code), apk (the APK's bytes, base64)}; code 0 withdraws it.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

class HomeArea implements Backend.Area {

	private int releaseCode;
	private byte[] releaseApk;

	@Override
	public JSONObject app(Backend b, Backend.Account a, Backend.Device w, int cmd, int seq, JSONObject body) {
		return null;
	}

	@Override
	public JSONObject page(Backend b, String path, JSONObject req) {
		if (path.equals("/standin/release")) {
			releaseCode = req.getIntValue("code");
			releaseApk = req.getBytes("apk");
			return Backend.reply(0, null);
		}
		if (path.endsWith("/envoyorderisreadnum.php"))
			return Backend.obj("status", "0"); // no orders are kept here, so none unread
		if (!path.endsWith("/editionupdate.php"))
			return null;
		synchronized (this) {
			if (releaseApk == null || releaseCode <= req.getIntValue("num"))
				return Backend.obj("data", com.alibaba.fastjson.JSONArray.parseArray("[-1]")); // no newer build

			String name = "GuardianCloud-" + releaseCode + ".apk";
			b.files.put(name, releaseApk);
			String url = "http://127.0.0.1:" + b.httpPort + "/apk/" + name;
			// the app reads the reply as text: the APK address in ["..."]
			return new JSONObject() {
				@Override
				public String toJSONString() {
					return "[\"" + url + "\"]";
				}
			};
		}
	}
}
