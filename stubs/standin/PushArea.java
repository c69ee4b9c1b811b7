/*
 * Backend stand-in commands of the push, chat and message-center area: 171 (the admin confirms or
 * declines a bind request; a confirmed binder is told by push 6) and 209 (the accounts bound to a watch).
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

class PushArea implements Backend.Area {

	@Override
	public JSONObject app(Backend b, Backend.Account a, Backend.Device w, int cmd, int seq, JSONObject body) {
		if (w == null || (cmd != 171 && cmd != 209))
			return null;
		if (cmd == 209) {
			JSONArray list = new JSONArray();
			for (Backend.Account o : b.accounts.values())
				if (w.users.contains(o.uid))
					list.add(Backend.obj("uid", o.uid, "useraccount", o.username));
			return Backend.reply(0, Backend.obj("list", list));
		}
		int userid = body.getIntValue("userid");
		if (w.users.indexOf(a.uid) != 0 || !w.users.contains(userid))
			return Backend.reply(2, null);
		if (b.request.getIntValue("status") == 0) {
			JSONObject m = b.member(w, userid);
			b.notify(List.of(userid), seq, 6, w, m, "绑定成功", "管理员已同意您绑定 " + w.imei);
		} else {
			w.users.remove(Integer.valueOf(userid));
		}
		return Backend.reply(0, null);
	}
}
