/*
 * Backend stand-in, account area: the start-up advert page of the mall (getadpic.php) and the
 * medical record commands (cmd 49 add, 151 edit). Adverts come from the mall's operators, who have no
 * client here: they post one on the stand-in-only path /standin/mall/adver {content (picture url, e.g.
 * one stored through putfile.cgi), url, title}; each post is a new advert version. With none posted
 * the page answers status 0 and an empty list (no advert).
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AccountArea implements Backend.Area {

	private JSONObject adver;
	private int adverNum;
	/** Medical records by did, as the record list reads them (id, url, remark, savedate), oldest first. */
	final Map<Integer, List<JSONObject>> records = new HashMap<>();
	private long nextCase = 1;

	@Override
	public JSONObject page(Backend b, String path, JSONObject req) {
		if (path.equals("/standin/mall/adver")) {
			adver = Backend.obj("content", req.getString("content"), "url", req.getString("url"), "title", req.getString("title"));
			adverNum++;
			return Backend.reply(0, Backend.obj("num", adverNum));
		}
		if (!path.endsWith("/getadpic.php"))
			return null;
		JSONArray list = new JSONArray();
		if (adver != null)
			list.add(adver);
		return Backend.obj("body", Backend.obj("status", list.isEmpty() ? 0 : 1, "num", adverNum, "list", list));
	}

	@Override
	public JSONObject app(Backend b, Backend.Account a, Backend.Device w, int cmd, int seq, JSONObject body) {
		if (cmd != 49 && cmd != 151)
			return null;
		if (w == null)
			return Backend.reply(201, null);
		List<JSONObject> l = records.computeIfAbsent(w.did, k -> new ArrayList<>());
		if (cmd == 49) {
			long savedate = System.currentTimeMillis() / 1000;
			if (!l.isEmpty())
				savedate = Math.max(savedate, l.get(l.size() - 1).getLongValue("savedate") + 1);
			l.add(Backend.obj("id", nextCase++, "url", body.getString("caseurl"), "remark", body.getString("remark"), "savedate", savedate));
			return Backend.reply(0, null);
		}
		for (JSONObject r : l)
			if (r.getLongValue("id") == body.getLongValue("caseid")) {
				r.put("url", body.getString("caseurl"));
				r.put("remark", body.getString("remark"));
				return Backend.reply(0, null);
			}
		return Backend.reply(2, null);
	}
}
