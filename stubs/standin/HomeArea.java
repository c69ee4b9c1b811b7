/*
 * Backend stand-in for the home area: the service records behind the home badge (cmd 127), the
 * unread-order check (envoyorderisreadnum.php) and the app's releases (editionupdate.php and the APK file).
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class HomeArea implements Backend.Area {

	/** Service records posted for an account: {username, kind (intervene, journal, journalcomment), time in s}. */
	private static final List<Object[]> records = new ArrayList<>();
	private static int releaseCode;
	private static byte[] releaseApk;

	/** What an envoy posts for an account (an alarm handled, a journal, a comment on a journal). */
	public static synchronized void serviceRecord(String username, String kind) {
		records.add(new Object[] { username, kind, System.currentTimeMillis() / 1000 });
	}

	/** What the maker publishes: a new version of the app. */
	public static synchronized void release(int versionCode, byte[] apk) {
		releaseCode = versionCode;
		releaseApk = apk;
	}

	private static synchronized int count(String username, String kind, long after) {
		int n = 0;
		for (Object[] r : records)
			if (r[0].equals(username) && r[1].equals(kind) && (Long) r[2] > after)
				n++;
		return n;
	}

	@Override
	public JSONObject app(Backend b, Backend.Account a, Backend.Device w, int cmd, int seq, JSONObject body) {
		if (cmd != 127)
			return null;
		long it = body.getLongValue("intervenetime"), jt = body.getLongValue("journaltime");
		return Backend.reply(0, Backend.obj("intervene", count(a.username, "intervene", it), "journal",
				count(a.username, "journal", jt), "journalcomment", count(a.username, "journalcomment", jt)));
	}

	@Override
	public JSONObject page(Backend b, String path, JSONObject req) {
		if (path.endsWith("/envoyorderisreadnum.php"))
			return Backend.obj("status", "0"); // no orders are kept here, so none unread
		if (!path.endsWith("/editionupdate.php"))
			return null;
		synchronized (HomeArea.class) {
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
