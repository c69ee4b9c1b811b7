/*
 * Backend stand-in, account area: the start-up advert page of the mall (getadpic.php); the medical
 * record commands are in RecordsArea. Adverts come from the mall's operators, who have no
 * client here: they post one on the stand-in-only path /standin/mall/adver {content (picture url, e.g.
 * one stored through putfile.cgi), url, title}; each post is a new advert version. With none posted
 * the page answers status 0 and an empty list (no advert).
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class AccountArea implements Backend.Area {

	private JSONObject adver;
	private int adverNum;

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
		return null;
	}
}
